/*
 * An immutable pair of a status and a message object. It serializes to a JSON object for
 * synchronous returns, or is wrapped in a callback statement for asynchronous ones. The public
 * constructors fix the allowed message types and all funnel into one private constructor.
 */
package com.seldania.sdk.phonegap.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outcome of a plugin action, as handed back to JavaScript: a status and a message
 * (a string, boolean, JSON array or object).
 */
public class PluginResult {

    public enum Status {
        OK,
        ERROR,
        INVALID_ACTION,
        CLASS_NOT_FOUND_EXCEPTION,
        JSON_EXCEPTION
    }

    private final Status status;
    private final Object message;

    public PluginResult(Status status) {
        // With no message, the status name is used, so new PluginResult(Status.OK) serializes with
        // message "OK".
        this(status, (Object) status.name());
    }

    public PluginResult(Status status, String message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, boolean message) {
        this(status, (Object) Boolean.valueOf(message));
    }

    public PluginResult(Status status, JSONArray message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, (Object) message);
    }

    private PluginResult(Status status, Object message) {
        this.status = status;
        // A null message becomes JSONObject.NULL because putting null into a JSONObject removes
        // the key. This keeps "message":null in the output.
        this.message = (message == null) ? JSONObject.NULL : message;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * @return {"status":"OK","message":...}
     */
    public String getJSONString() {
        try {
            return new JSONObject().put("status", status.name()).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the JavaScript statement that hands this result to the page's callback.
     */
    public String toCallbackString(String callbackId) {
        // callbackId is quoted as a JavaScript string and the JSON object is inserted as a
        // literal. For example, id App0 with an OK result gives PhoneGap.callback("App0", {...}).
        return String.format("PhoneGap.callback(%s, %s);", JSONObject.quote(callbackId), getJSONString());
    }
}
