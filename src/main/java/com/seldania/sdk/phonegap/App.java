/*
 * Plugin that forwards two actions to the plugin context, clearing its cache or cancelling the
 * current URL load. An unrecognised action falls through both branches and still reports OK with
 * an empty message.
 */
package com.seldania.sdk.phonegap;

import android.util.Log;

import com.seldania.sdk.phonegap.api.Plugin;
import com.seldania.sdk.phonegap.api.PluginResult;
import com.seldania.sdk.util.BtLog;

import org.json.JSONArray;

public class App extends Plugin
{
    public static String TAG = "App";

    public void cancelLoadUrl()
    {
        ctx.cancelLoadUrl();
    }

    public void clearCache()
    {
        ctx.clearCache();
    }

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId)
    {

        PluginResult pluginResult = null;

        try
        {
            if (action.equals("clearCache"))
            {
                this.clearCache();
            }
            else if (action.equals("cancelLoadUrl"))
            {
                this.cancelLoadUrl();
            }
            pluginResult = new PluginResult(PluginResult.Status.OK, "");
        }
        catch (Exception e)
        {
            BtLog.e(TAG, Log.getStackTraceString(e));
            // Only an exception thrown during the context call leads here, so INVALID_ACTION
            // signals a failed call rather than an unknown name.
            pluginResult = new PluginResult(PluginResult.Status.INVALID_ACTION);
        }

        return pluginResult;
    }
}
