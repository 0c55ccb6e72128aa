/*
 * Loads the params file, reports it to the main thread, then makes the network calls that depend
 * on it. doInBackground runs initializeSdk, which takes the file from fetchParamsFile (cache or
 * network), publishes it, waits on the device ID, sends the beacon and the conversions, and
 * finally rewrites the cache. The cache file in the context's cache directory is the state shared
 * between runs: one run writes it and the next may read it. Every request goes through a helper
 * that checks this task's cancellation first.
 */
package com.seldania.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.seldania.sdk.except.RetriesExhaustedException;
import com.seldania.sdk.params.ParamsFile;
import com.seldania.sdk.params.ParamsFileParser;
import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.http.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Runs SDK setup off the main thread. It loads the params file from cache or network and hands it
 * to the listener through progress. It then sends the launch beacon, and on first launch the
 * conversions. Any failure is logged and ends the task, and the result is always null. A params
 * file that could not be had reaches the listener as null.
 */
public class InitializeTask extends AsyncTask<String, ParamsFile, Void> {
	
	/**
	 * One file name shared by the read and write methods, so each run overwrites the same cache
	 * entry.
	 */
	private static final String CACHED_PARAMS_FILE_NAME = "cachedParamsFile";
	
	private final UrlBuilder urlBuilder;
	private final OpenXHttpClient httpClient;
	private final InitializeTask.CompletionListener completionListener;
	private final HttpHelper httpHelper;
	private final EnvironmentInfo envInfo;
	
	public InitializeTask(UrlBuilder urlBuilder, EnvironmentInfo envInfo, InitializeTask.CompletionListener listener) {
		this.httpClient = new OpenXHttpClient(envInfo);
		this.urlBuilder = urlBuilder;
		this.envInfo = envInfo;
		this.completionListener = listener;
		// The helper holds this task so it can ask isCancelled before sending a request.
		this.httpHelper = new InitializeTask.InitializeTaskHttpHelper(this);
	}
	
	/**
	 * Start the SDK initialization task.
	 */
	public static void __beginTask() {
		SeldaNia.beginInitializeTask();
	}
	
	/**
	 * Returns null when the file is absent or cannot be read back as a ParamsFile, so
	 * fetchParamsFile falls back to the network.
	 */
	private ParamsFile getCachedParamsFile() {
		ParamsFile paramsFile = null;
		File cacheDir = envInfo.context.getCacheDir();
		File cacheFile = new File(cacheDir, CACHED_PARAMS_FILE_NAME);
		if (cacheFile.exists()) {
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(cacheFile));
				// A wrong stored type fails this cast with ClassCastException, which the catch
				// below handles like a corrupt stream.
				paramsFile = (ParamsFile) in.readObject();
			}
			catch (Exception e) {
				BtLog.log(Log.WARN, "An exception occurred while attempting to deserialize the cached params file");
				BtLog.log(Log.WARN, Log.getStackTraceString(e));
				BtLog.log(Log.WARN, "Falling back on fetching params file from web");
			}
			finally {
				if (null != in) {
					try { in.close(); } catch (Exception e) { }
				}
			}
		}
		return paramsFile;
	}
	
	/**
	 * Write failures are only logged, so a run that reached this point still ends without an
	 * error.
	 */
	private void cacheParamsFile(ParamsFile paramsFile) {
		File cacheDir = envInfo.context.getCacheDir();
		File cacheFile = new File(cacheDir, CACHED_PARAMS_FILE_NAME);
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(cacheFile));
			out.writeObject(paramsFile);
		}
		catch(Exception e) {
			BtLog.log(Log.WARN, "An exception occurred while attempting to serialize and cache the params file");
			BtLog.log(Log.WARN, Log.getStackTraceString(e));
		}
		finally {
			if (null != out) {
				try { out.close(); } catch (Exception e) { }
			}
		}
	}
	
	/**
	 * validUntil is compared with System.currentTimeMillis, so it is epoch milliseconds; equality
	 * counts as expired, e.g. validUntil 5000 at clock 5000 forces a fetch.
	 */
	private boolean hasParamsFileExpired(ParamsFile paramsFile) {
		return paramsFile.validUntil <= System.currentTimeMillis();
	}
	
	private void initializeSdk() throws Exception {
		
		// Any exception here or below skips the remaining steps, including the cache write.
		ParamsFile paramsFile = fetchParamsFile();

		// Update the main thread with the params file.
		publishProgress(paramsFile);
		
		// Make sure the device ID has been fetched before hitting the OpenX servers.
		ensureDeviceIdPresent();
		
		sendLaunchBeacon(paramsFile);
		
		// Conversions are sent only when isFirstLaunch reports true.
		if (envInfo.isFirstLaunch()) {
			sendConversions(paramsFile);
			envInfo.setFirstLaunch(true);
		}
		
		// Runs last, so only a params file that got through the beacon (and any conversions) is
		// stored; a cached file that was used is rewritten unchanged.
		cacheParamsFile(paramsFile);
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// The end event is recorded only when initializeSdk returns normally; each failure records
		// "Error initializing" instead.
		envInfo.debug.recordStartEvent("Initialization");
		try {
			initializeSdk();
			envInfo.debug.recordEndEvent("Initialization");
		} 
		catch (RetriesExhaustedException e) {
			BtLog.log(Log.ERROR, "Failed to initialize. No more retries");
			envInfo.debug.recordOneTimeEvent("Error initializing");
		}
		catch (Exception e) {
			BtLog.log(Log.ERROR, "An exception occurred while attempting to initialize");
			BtLog.log(Log.ERROR, Log.getStackTraceString(e));
			envInfo.debug.recordOneTimeEvent("Error initializing");
		}
		// The task has no result value; everything is delivered through progress updates.
		return null;
	}
	
	protected ParamsFile fetchParamsFile() throws Exception {
		// The cache is read only when the debug flag enables it; otherwise every run fetches from
		// the network.
		ParamsFile paramsFile = envInfo.debug.paramsCacheEnabled ? getCachedParamsFile() : null;
		// Short-circuit order matters: hasParamsFileExpired reads validUntil and must never see
		// null.
		if (null == paramsFile || hasParamsFileExpired(paramsFile)) {
			envInfo.debug.recordStartEvent("Fetch params file");
			String url = urlBuilder.getParamsUrl();
			try {
				BtLog.log(Log.DEBUG, String.format("Loading params file, url=\"%s\"", url));
				HttpGet getRequest = new HttpGet(url);
				HttpResponse response = httpHelper.executeHttpRequest(httpClient, getRequest);
				InputStream stream = response.getEntity().getContent();
				paramsFile = parseParamsFromStream(stream);
			}
			catch (Exception e) {
				BtLog.log(Log.ERROR, "Unable to fetch params file");
				// The listener gets null, which shows the error page.
				publishProgress((ParamsFile) null);
				// Re-throw the exception
				throw e;
			}
			// Reached only on success, since the catch above always rethrows.
			envInfo.debug.recordEndEvent("Fetch params file");
			BtLog.log(Log.INFO, "Params file fetched, url=\"" + url + "\"");
		}
		else {
			BtLog.log(Log.INFO, "Using cached params file");
		}
		return paramsFile;
	}
	
	protected ParamsFile parseParamsFromStream(InputStream stream) throws Exception {
		ParamsFileParser paramsParser = new ParamsFileParser();
		return paramsParser.parse(stream);
	}
	
	private void ensureDeviceIdPresent() {
		// Only the call's effect is needed before the beacon; its return value is discarded.
		envInfo.__getInitializerRequirementFuture().getDeviceId();
	}
	
	protected void sendLaunchBeacon(ParamsFile paramsFile) throws Exception {
		BtLog.log(Log.INFO, "Sending launch beacon, launchBeaconAuid=" + paramsFile.launchBeaconAuid);
		envInfo.debug.recordStartEvent("Send launch beacon");
		String url = urlBuilder.getLaunchBeaconUrl(paramsFile);
		HttpGet getRequest = new HttpGet(url);
		// The response is not read here.
		httpHelper.executeHttpRequest(httpClient, getRequest);
		envInfo.debug.recordEndEvent("Send launch beacon");
		BtLog.log(Log.INFO, "Launch beacon sent");
	}
	
	protected void sendConversion(ParamsFile paramsFile, final String conversionId) throws Exception {
		BtLog.log(Log.INFO, "Sending conversion, conversionId=" + conversionId);
		String url = urlBuilder.getConversionUrl(paramsFile, conversionId);
		HttpGet getRequest = new HttpGet(url);
		httpHelper.executeHttpRequest(httpClient, getRequest);
		BtLog.log(Log.INFO, "Conversion sent");
	}
	
	protected void sendConversions(ParamsFile paramsFile) throws Exception {
		envInfo.debug.recordStartEvent("Send conversions");
		// Sent one at a time in list order; the first failure throws, so later IDs are not sent.
		for (String conversionId : paramsFile.conversionIds) {
			sendConversion(paramsFile, conversionId);
		}
		envInfo.debug.recordEndEvent("Send conversions");
	}
	
	@Override
	protected void onProgressUpdate(ParamsFile... paramsFiles) {
		// A null element is still forwarded, since it is how fetchParamsFile signals a failed
		// fetch.
		if (null != completionListener && paramsFiles.length > 0) {
			completionListener.onInitializationComplete(paramsFiles[0]);
		}
	}

	/**
	 * Receives the params file on the main thread once it has been loaded.
	 */
	public interface CompletionListener {
		void onInitializationComplete(ParamsFile paramsFile);
	}

	/**
	 * Retries like HttpHelper, but makes no further request once the task has been cancelled.
	 */
	static class InitializeTaskHttpHelper extends HttpHelper {
		private final InitializeTask task;

		InitializeTaskHttpHelper(InitializeTask task) {
			this.task = task;
		}

		@Override
		protected HttpResponse _executeHttpRequest(HttpClient client, HttpUriRequest request) throws ClientProtocolException, IOException {
			// InterruptedIOException is an IOException, so it fits the declared throws and, in
			// fetchParamsFile, reaches the listener as a null params file.
			if (task.isCancelled()) {
				throw new InterruptedIOException("Initialization cancelled");
			}
			return super._executeHttpRequest(client, request);
		}
	}

}
