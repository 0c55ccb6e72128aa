/*
 * Adds no behaviour of its own to ContentEncodingHttpClient. Both constructors pass straight
 * through; the params one lets callers supply connection settings.
 */
package com.seldania.sdk.util.http;

import org.apache.http.impl.client.ContentEncodingHttpClient;
import org.apache.http.params.HttpParams;

/**
 * An HttpClient that asks for gzip-compressed responses and inflates them.
 */
@SuppressWarnings("deprecation")
public class GzippingHttpClient extends ContentEncodingHttpClient {

	public GzippingHttpClient() {
		super();
	}

	public GzippingHttpClient(HttpParams params) {
		super(params);
	}
}
