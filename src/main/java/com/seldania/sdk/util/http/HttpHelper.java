/*
 * Sends an HTTP request through an overridable hook and retries until a 2xx response or the
 * attempts run out. A non-2xx response is drained, and an exception is logged; both then wait a
 * fixed pause. When every attempt fails, a RetriesExhaustedException is thrown, and all throwables
 * leave unchecked through sneakyThrow, so callers see no checked exceptions.
 */
package com.seldania.sdk.util.http;

import android.util.Log;

import com.seldania.sdk.except.RetriesExhaustedException;
import com.seldania.sdk.util.BtLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Executes an HTTP request, retrying until a successful response is received or the attempts run out.
 */
public class HttpHelper {
	private static final int DFLT_NUM_ATTEMPTS = 10;
	private static final int DFLT_SECONDS_BETWEEN_RETRIES = 3;
	private int numAttempts;
	private int secondsBetweenRetries;

	public HttpHelper() {
		this(DFLT_NUM_ATTEMPTS, DFLT_SECONDS_BETWEEN_RETRIES);
	}

	public HttpHelper(int numAttempts, int secondsBetweenRetries) {
		if (numAttempts <= 0)
			throw new IllegalArgumentException("numAttempts must be positive");
		this.numAttempts = numAttempts;
		this.secondsBetweenRetries = secondsBetweenRetries;
	}

	/**
	 * Forwards the request straight through to execute().
	 */
	protected HttpResponse _executeHttpRequest(HttpClient client, HttpUriRequest request) throws ClientProtocolException, IOException {
		return client.execute(request);
	}
	
	public HttpResponse executeHttpRequest(HttpClient client, HttpUriRequest request) {
		try {
			HttpResponse response;

			// With the defaults of 10 attempts and 3 seconds, a request that never succeeds waits
			// 30 seconds in all, because the pause also follows the last attempt.
			for (int ii = 0; ii < numAttempts; ++ii) {

				try {
					response = _executeHttpRequest(client, request);

					if (isSuccessfulResponse(response))
						return response;
					// Releases the connection, which a one-connection client needs for the next attempt.
					EntityUtils.consumeQuietly(response.getEntity());
				}

				catch (Exception e) {
					// A network failure uses up an attempt but does not end the loop.
					BtLog.log(Log.ERROR, String.format("Failed to load %s", request.getURI().toString()));
					BtLog.log(Log.ERROR, Log.getStackTraceString(e));
				}

				try {
					// An interrupt is swallowed, and the loop goes on to the next attempt.
					Thread.sleep(secondsBetweenRetries * 1000);
				} catch (InterruptedException e) {
				}
			}

			throw new RetriesExhaustedException();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	protected boolean isSuccessfulResponse(HttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
		// Only 2xx counts, so a 304 or a 404 is retried.
		return (200 <= statusCode && statusCode < 300);
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
