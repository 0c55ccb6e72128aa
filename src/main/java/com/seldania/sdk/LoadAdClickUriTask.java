/*
 * Resolves an ad click URL to where it finally leads, then opens it. doInBackground runs findAdUri
 * on a background thread, and onPostExecute stores a non-null result in finalAdUri and calls
 * launchAd. launchAd rewrites a Google Play web link into a market URI and uses it if some
 * activity can handle it, else opens the resolved URI as is. The helper treats 3xx as success so
 * the manual redirect loop sees those responses.
 */
package com.seldania.sdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.http.GzippingHttpClient;
import com.seldania.sdk.util.http.HttpHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.RedirectException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Follows HTTP redirects by hand until it reaches a non-redirect response, a non-http(s) scheme or
 * a Google Play link, then opens the result on the main thread. Past the redirect limit the lookup
 * fails and nothing opens.
 */
public class LoadAdClickUriTask extends AsyncTask<Void, Void, String> {
	
	private static final String MARKET_URI_FORMAT = "market://details?%s";
	private static final Pattern GOOGLE_PLAY_PATTERN = Pattern.compile("(market|play).(google|android).com.*?\\?([^$]*)");
	
	public final String advertisementUrl;
	private final String userAgentString;
	private final EnvironmentInfo envInfo;
	private final HttpHelper httpHelper;
	/**
	 * Null until onPostExecute sets it; launchAd only logs a warning while it is null.
	 */
	private String finalAdUri;
	
	public LoadAdClickUriTask(String adUrl, String userAgentString, EnvironmentInfo envInfo) {
		this.advertisementUrl = adUrl;
		this.userAgentString = userAgentString;
		this.envInfo = envInfo;
		this.httpHelper = new LoadAdClickUriTask.LoadAdClickUrlHttpHelper();
	}
	
	private String transformAdUri(String adUri) {
		// Rewrite Google Play web links into market:// URIs; other URIs are returned unchanged.
		Matcher matcher = GOOGLE_PLAY_PATTERN.matcher(adUri);
		// find rather than matches, so the pattern may match anywhere in the URI.
		if (matcher.find()) {
			return String.format(MARKET_URI_FORMAT, matcher.group(3));
		}
		else {
			return adUri;
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String uri = null;
		try {
			uri = findAdUri();
		}
		catch (Exception e) {
			// Any failure, including exceeding the redirect limit, yields null, and onPostExecute
			// then opens nothing.
			BtLog.log(Log.ERROR, "Unable to load advertisement URL", e);
		}
		return uri;
	}
	
	protected String findAdUri() throws Exception {
		BtLog.log(Log.DEBUG, String.format("Finding advertisement URI, initialUri=\"%s\"", advertisementUrl));
		HttpParams params = new BasicHttpParams();
		// Automatic redirects are off so each Location header can be inspected before it is
		// followed.
		params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
		GzippingHttpClient httpClient = new GzippingHttpClient(params);
		HttpUriRequest request = new HttpGet(advertisementUrl);
		
		Uri nextLocation = null;
		String status = null;
		// The hops followed are limited as the client's own redirect handling limits them.
		int redirectsLeft = params.getIntParameter(ClientPNames.MAX_REDIRECTS, 100);
		do {
			// Each followed hop builds a new HttpGet, so the header is added again on every pass.
			request.addHeader("User-Agent", this.userAgentString);
			HttpResponse response = httpHelper.executeHttpRequest(httpClient, request);
			StatusLine statusLine = response.getStatusLine();
			HttpEntity entity = response.getEntity();
			// Only the status line and headers are used, so the body is closed unread.
			entity.getContent().close();
		
			switch(statusLine.getStatusCode()) {
				// Only 301 and 302 are followed; any other code ends the loop.
				case HttpStatus.SC_MOVED_TEMPORARILY:
				case HttpStatus.SC_MOVED_PERMANENTLY:
					Header locationHeader = response.getHeaders("Location")[0];
					nextLocation = Uri.parse(locationHeader.getValue());
					if (!("https".equals(nextLocation.getScheme()) || "http".equals(nextLocation.getScheme())) || GOOGLE_PLAY_PATTERN.matcher(nextLocation.toString()).find()) {
						status = "done";
						BtLog.log(Log.DEBUG, String.format("Found redirect to an appstore. Returning, uri=\"%s\"", nextLocation));
					}
					else if (--redirectsLeft < 0) {
						throw new RedirectException("Maximum redirects exceeded, uri=\"" + nextLocation + "\"");
					}
					else {
						BtLog.log(Log.DEBUG, String.format("Following redirect, uri=\"%s\"", nextLocation));
						status = "loading";
						request = new HttpGet(nextLocation.toString());
					}
					break;
				default:
					// nextLocation still holds the URL that produced this response, or null if the
					// first request did.
					status = "done";
					break;
			}		
		} while("loading".equals(status));
		
		// Without any redirect, the initial URL is the final one
		return null != nextLocation ? nextLocation.toString() : advertisementUrl;
	}
	
	public void launchAd() {
		if (null == finalAdUri) {
			BtLog.log(Log.WARN, "Cannot launch advertisement if the final URI has not been found");
		}
		else {
			// Build the internal Google Play Uri
			String uriString = transformAdUri(finalAdUri);
			final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
			final Intent finalAdIntent;
			PackageManager packageManager = envInfo.context.getPackageManager();
			List<ResolveInfo> resInfos = packageManager.queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY);
			// With no activity for the market URI, e.g. a device without a store app, the
			// unrewritten URI is opened instead.
			if (resInfos.isEmpty()) {
				finalAdIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalAdUri));
			}
			else {
				finalAdIntent = marketIntent;
			}
			envInfo.activity.startActivity(finalAdIntent);
		}
	}
	
	@Override
	protected void onPostExecute(String uri) {
		// Null means the lookup failed; nothing is launched.
		if (null != uri) {
			finalAdUri = uri;
			launchAd();
		}
	}

	/**
	 * Redirects are followed by hand, so the 3xx responses asked for count as successful.
	 */
	static class LoadAdClickUrlHttpHelper extends HttpHelper {
		@Override
		protected boolean isSuccessfulResponse(HttpResponse response) {
			int statusCode = response.getStatusLine().getStatusCode();
			// Example: 302 counts as success and is handled by the loop; 404 does not.
			return (200 <= statusCode && statusCode < 400);
		}
	}
}
