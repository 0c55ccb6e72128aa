/*
 * Maps service names to plugin class names, creates one plugin per service on first use, and
 * dispatches page requests to it. exec parses the JSON argument array, resolves the plugin, and
 * runs the action either inline or on a new thread. Failures during parsing and lookup become a
 * PluginResult instead of propagating. reinit drops cached instances but keeps the registrations,
 * so the next call builds a fresh plugin.
 */
package com.seldania.sdk.phonegap.api;

import android.webkit.WebView;

import com.seldania.sdk.util.BtLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs the plugin actions the page's JavaScript asks for. Services are plugin class names
 * registered under a service name; each plugin is created on its first call and kept until
 * the next page (reinit). A synchronous call returns the result's JSON; an asynchronous one
 * returns "" at once, runs on its own thread and queues the result's callback statement on
 * the callback server.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    private final BTWebViewDelegate ctx;
    /**
     * Registrations keyed by service name. A later addService with the same name replaces the
     * class. The constructor registers three built-in services.
     */
    private final HashMap<String, String> services = new HashMap<String, String>();
    /**
     * Live instances keyed by service name, guarded by their own monitor.
     */
    private final HashMap<String, Plugin> plugins = new HashMap<String, Plugin>();

    public PluginManager(WebView app, BTWebViewDelegate ctx) {
        this.ctx = ctx;
        addService("App", "com.seldania.sdk.phonegap.App");
        addService("CookiePlugin", "com.seldania.sdk.phonegap.CookiePlugin");
        addService("HttpPlugin", "com.seldania.sdk.phonegap.HttpPlugin");
    }

    public void addService(String serviceName, String className) {
        services.put(serviceName, className);
    }

    /**
     * A new page is loaded: plugins start afresh.
     */
    public void reinit() {
        synchronized (plugins) {
            plugins.clear();
        }
    }

    /**
     * None of the plugins handles URLs itself.
     */
    public boolean onOverrideUrlLoading(String url) {
        return false;
    }

    private Plugin getPlugin(String service) throws Exception {
        synchronized (plugins) {
            Plugin plugin = plugins.get(service);
            if (plugin == null) {
                String className = services.get(service);
                if (className == null) {
                    // An unregistered service yields null and nothing is cached, so registering it
                    // later still works.
                    return null;
                }
                // Reflection needs a public no-argument constructor. An unknown class, or a class
                // that is not a Plugin, throws here, and exec reports it as
                // CLASS_NOT_FOUND_EXCEPTION.
                plugin = (Plugin) Class.forName(className).newInstance();
                // The context is set before the instance is cached, so no caller receives a plugin
                // without it.
                plugin.setContext(ctx);
                plugins.put(service, plugin);
            }
            return plugin;
        }
    }

    public String exec(String service, final String action, final String callbackId, String jsonArgs, boolean async) {
        PluginResult result;
        try {
            // Parsed before anything else. Malformed arguments such as "[1," fail before any
            // plugin is created and yield JSON_EXCEPTION with the parser's message.
            final JSONArray args = new JSONArray(jsonArgs);
            final Plugin plugin = getPlugin(service);
            if (plugin == null) {
                result = new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION,
                        String.format("No such service, service=\"%s\"", service));
            } else if (async) {
                // The worker keeps the plugin it captured, so a reinit while it runs does not stop
                // that result from being sent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ctx.sendJavascript(plugin.execute(action, args, callbackId).toCallbackString(callbackId));
                    }
                }).start();
                // The empty string tells the page nothing is returned now; the result arrives
                // later as a callback statement.
                return "";
            } else {
                result = plugin.execute(action, args, callbackId);
            }
        } catch (JSONException e) {
            result = new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage());
        } catch (Exception e) {
            BtLog.e(TAG, "Unable to create the plugin of service %s", service, e);
            result = new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION, e.toString());
        }
        return result.getJSONString();
    }
}
