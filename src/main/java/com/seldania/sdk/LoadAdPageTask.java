/*
 * Fetches an ad page's HTML and reports the outcome to a listener. doInBackground runs loadAdPage,
 * turning any exception into a null result, and onPostExecute maps null to onAdPageFailedToLoad
 * and text to onAdPageLoaded. The client follows redirects itself, so only the final page body is
 * returned.
 */
package com.seldania.sdk;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebViewClient;

import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.Util;
import com.seldania.sdk.util.http.GzippingHttpClient;
import com.seldania.sdk.util.http.HttpHelper;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.params.HttpParams;

/**
 * Downloads ad page HTML and hands it to the listener on the main thread. A failed load reaches
 * the listener's onAdPageFailedToLoad.
 */
public class LoadAdPageTask extends AsyncTask<Void, Void, String> {

	public final String adPageUrl;
	private final String userAgentString;
	private final LoadAdPageTask.CompletionListener completionListener;
	private final HttpHelper httpHelper;
	
	public LoadAdPageTask(String adPageUrl, String userAgentString, LoadAdPageTask.CompletionListener completionListener) {
		this.adPageUrl = adPageUrl;
		this.userAgentString = userAgentString;
		this.httpHelper = new LoadAdPageTask.LoadAdPageHttpHelper();
		this.completionListener = completionListener;
	}
	
	private String loadAdPage() throws Exception {
		BtLog.log(Log.DEBUG, String.format("Loading ad page (app wall or banner), adPageUrl=\"%s\"", adPageUrl));
		HttpClient httpClient = new GzippingHttpClient();
		HttpParams params = httpClient.getParams();
		// Unlike the click task, the client follows redirects, so the caller gets the body of the
		// final page.
		params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);
		
		HttpUriRequest request = new HttpGet(adPageUrl);
		request.addHeader("User-Agent", this.userAgentString);		
		HttpResponse response = httpHelper.executeHttpRequest(httpClient, request);
		
		InputStream stream = response.getEntity().getContent();
		// The whole body is read into memory before the stream is closed; close errors are
		// ignored.
		String pageString = Util.toString(stream);
		try {
			stream.close();
		}
		catch (Exception e) { }
		
		return pageString;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String pageString = null;
		try {
			pageString = loadAdPage();
		}
		catch (Exception e) {
			BtLog.log(Log.ERROR, String.format("Unable to load advertisement page, url=\"%s\"", adPageUrl), e);
		}
		return pageString;
	}
	
	@Override
	protected void onPostExecute(String pageString) {
		super.onPostExecute(pageString);
		if (null != completionListener) {
			if (null == pageString)
				completionListener.onAdPageFailedToLoad(WebViewClient.ERROR_UNKNOWN, adPageUrl);
			else
				completionListener.onAdPageLoaded(pageString);
		}
	}

	/**
	 * Receives the downloaded ad page on the main thread.
	 */
	public interface CompletionListener {
		void onAdPageLoaded(String htmlString);

		void onAdPageFailedToLoad(int errorCode, String description);
	}

	/**
	 * Adds nothing, so requests get the default HttpHelper behaviour.
	 */
	static class LoadAdPageHttpHelper extends HttpHelper {
	}
}
