/*
 * Turns a plugin call into an HTTP request and returns the response as JSON. execute accepts only
 * the sendRequest action. sendRequest reads the URL, method, optional body and optional header
 * object from the argument array. createRequest builds a GET or POST, setHeaders applies the
 * caller's headers, and executeRequest runs the request on a fresh GzippingHttpClient. Helpers
 * rethrow checked exceptions unchecked through sneakyThrow, so failures reach a catch block and
 * come back as an ERROR result.
 */
package com.seldania.sdk.phonegap;

import android.util.Log;

import com.seldania.sdk.phonegap.api.Plugin;
import com.seldania.sdk.phonegap.api.PluginResult;
import com.seldania.sdk.phonegap.api.PluginResult.Status;
import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.Util;
import com.seldania.sdk.util.http.GzippingHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpPlugin extends Plugin {

    private final static String SEND_REQUEST_ACTION = "sendRequest";

    /**
     * The method must already be upper-case. The body is ignored for GET, and any other method,
     * such as "PUT", throws IllegalArgumentException, which execute reports as an ERROR result.
     */
    private HttpUriRequest createRequest(String url, String method, String body) {
        HttpUriRequest httpRequest;

        if ("GET".equals(method)) {
            httpRequest = new HttpGet(url);
        } else if ("POST".equals(method)) {
            HttpPost post = new HttpPost(url);
            try {
                post.setEntity(new StringEntity(body));
            } catch (UnsupportedEncodingException e) {
                // sneakyThrow never returns; the throw only tells the compiler that this branch
                // ends here.
                throw sneakyThrow(e);
            }
            // setHeaders runs after this and setHeader replaces a header of the same name, so a
            // Content-Type in the caller's headers wins.
            post.setHeader("Content-Type",
                    "application/x-www-form-urlencoded"); // set the content type to form post
            httpRequest = post;
        } else {
            throw new IllegalArgumentException(
                    "Method not supported, method=\"" + method + "\"");
        }

        return httpRequest;
    }

    /**
     * Any failure, including one while building the JSON from the response, gives the same fixed
     * message, and the real cause is dropped.
     */
    private PluginResult executeRequest(HttpUriRequest httpRequest) {
        HttpClient client = new GzippingHttpClient();
        PluginResult result;

        try {
            final HttpResponse response = client.execute(httpRequest);
            result = new PluginResult(Status.OK, responseToJson(response));
        } catch (Exception e) {
            result = new PluginResult(Status.ERROR, "Connection could not be established");
        }

        return result;
    }

    /**
     * Headers are stored by name in a JSONObject, so when a name repeats, such as two Set-Cookie
     * lines, only the last value is kept.
     */
    private static JSONObject responseToJson(HttpResponse response) {
        try {
            final JSONObject responseJson = new JSONObject();
            final JSONObject headersJson = new JSONObject();
            for (final Header header : response.getAllHeaders()) {
                headersJson.put(header.getName(), header.getValue());
            }

            responseJson.put("httpCode", response.getStatusLine().getStatusCode());
            responseJson.put("headers", headersJson);
            // A response without a body, such as a 204, has no entity.
            responseJson.put("responseBody", null == response.getEntity() ? "" : Util.toString(response.getEntity().getContent()));

            return responseJson;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Argument slots are URL, method, body or JSON null, and header object or JSON null. The
     * method is upper-cased, so "post" becomes "POST", and a slot of the wrong type throws
     * ClassCastException, which execute catches.
     */
    private PluginResult sendRequest(JSONArray args) throws JSONException {
        final String url = (String) args.get(0);
        final String method = ((String) args.get(1)).toUpperCase();
        final String body = (args.get(2) != JSONObject.NULL) ? (String) args.get(2) : null;
        final JSONObject headers = (args.get(3) != JSONObject.NULL) ? (JSONObject) args.get(3)
                : null;

        HttpUriRequest httpRequest = createRequest(url, method, body);

        if (headers != null) {
            setHeaders(httpRequest, headers);
        }

        return executeRequest(httpRequest);
    }

    private void setHeaders(HttpUriRequest httpRequest, JSONObject headers) {
        try {
            final Iterator<String> i = headers.keys();
            while (i.hasNext()) {
                final String key = i.next();
                // Values are turned into strings, so the number 5 is sent as "5".
                httpRequest.setHeader(key, headers.get(key).toString());
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * sendRequest is the only action. Any other action name gets an ERROR result, and exceptions
     * are logged as warnings before their message is returned.
     */
    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId) {
        try {
            if (SEND_REQUEST_ACTION.equals(action)) {
                return sendRequest(args);
            }
        } catch (Exception e) {
            BtLog.log(Log.WARN, "An exception occurred while invoking the HttpPlugin", e);
            return new PluginResult(Status.ERROR, e.getMessage());
        }

        return new PluginResult(Status.ERROR,
                String.format("HttpPlugin does not have the specified action, action=\"%s\"",
                        action));
    }

    // Rethrows the given exception unchanged without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at run time, so this cast never fails and the checked throwable propagates
        // without being declared.
        throw (T) thrown;
    }

}
