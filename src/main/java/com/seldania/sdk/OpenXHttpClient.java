/*
 * Extends the gzip-handling client with two interceptors. The response one is always installed.
 * The request one exists only if HTTP logging was on when the client was built. Every response
 * passes through the buffering step, so callers always receive an entity that is already held in
 * memory.
 */
package com.seldania.sdk;

import android.util.Log;

import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.http.GzippingHttpClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.protocol.HttpContext;

/**
 * The client for the ad server's beacon, conversion and params requests. Each response body
 * is read into memory as it arrives, which frees the connection at once, so one instance
 * serves several requests in a row even when their responses are never read. With the debug
 * setting enableHttpLogging, requests and response statuses are logged.
 */
public class OpenXHttpClient extends GzippingHttpClient {

	public OpenXHttpClient(final EnvironmentInfo envInfo) {
		super();
		// BufferedHttpEntity copies a non-repeatable stream into memory, so the body can be read
		// more than once and the connection is released without the caller consuming it. A
		// response with no body is left as is.
		addResponseInterceptor(new HttpResponseInterceptor() {
			@Override
			public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					response.setEntity(new BufferedHttpEntity(entity));
				}
				// Read on each response, unlike the request logger below, which is added or left
				// out once, here in the constructor.
				if (envInfo.debug.enableHttpLogging) {
					BtLog.log(Log.DEBUG, "Response: " + response.getStatusLine());
				}
			}
		});
		if (envInfo.debug.enableHttpLogging) {
			addRequestInterceptor(new HttpRequestInterceptor() {
				@Override
				public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
					BtLog.log(Log.DEBUG, "Request: " + request.getRequestLine());
				}
			});
		}
	}
}
