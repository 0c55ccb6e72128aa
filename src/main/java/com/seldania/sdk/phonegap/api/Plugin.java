/*
 * PluginManager creates subclasses from a class name through a no-argument constructor and gives
 * them the delegate through setContext. It then calls execute for each action the page requests.
 */
package com.seldania.sdk.phonegap.api;

import org.json.JSONArray;

/**
 * A native service the page's JavaScript reaches through the bridge
 * (see {@link PluginManager#exec}).
 */
public abstract class Plugin {

    /** The delegate of the web view the plugin serves. */
    public BTWebViewDelegate ctx;

    public void setContext(BTWebViewDelegate ctx) {
        this.ctx = ctx;
    }

    /**
     * Runs an action with its JSON arguments and returns its result.
     */
    public abstract PluginResult execute(String action, JSONArray args, String callbackId);
}
