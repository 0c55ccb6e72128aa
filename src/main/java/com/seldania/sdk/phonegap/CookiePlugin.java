/*
 * Plugin that exposes the WebView cookie store to script through two actions. getCookies parses
 * the cookie string for a domain into JSON objects with name, value and host. deleteCookie checks
 * whether a named cookie is present for a domain and path and, if so, overwrites it with an
 * expiring copy. Exceptions become ERROR results carrying the message, and unknown actions also
 * return ERROR.
 */
package com.seldania.sdk.phonegap;

import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;

import com.seldania.sdk.phonegap.api.Plugin;
import com.seldania.sdk.phonegap.api.PluginResult;
import com.seldania.sdk.util.BtLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookiePlugin extends Plugin
{
    private static final String GET_COOKIES_ACTION = "getCookies";
    private static final String DELETE_COOKIE_ACTION = "deleteCookie";

    /*
        Extracts name=value pairs from the cookie string returned by CookieManager.getCookie().
        Leading separators are skipped; a value ends at ';' or '$'.
    */
    private static final Pattern KEY_VALUE_EXTRACTOR = Pattern.compile("\\s*([^=;]+)=([^;$]*)");

    @Override
    public PluginResult execute(String action, JSONArray args, String callbackId)
    {
        try
        {
            if (GET_COOKIES_ACTION.equals(action))
            {
                return getCookies(args);
            }
            else if (DELETE_COOKIE_ACTION.equals(action))
            {
                return deleteCookie(args);
            }
        }
        catch (Exception e)
        {
            BtLog.log(Log.WARN, "An exception occurred while invoking the HttpPlugin", e);
            return new PluginResult(PluginResult.Status.ERROR, e.getMessage());
        }

        return new PluginResult(PluginResult.Status.ERROR,
                String.format("CookiePlugin does not have the specified action, action=\"%s\"", action));
    }

    private PluginResult deleteCookie(JSONArray args) throws JSONException
    {
        String domain = args.getString(0);
        String path = args.getString(1);
        String cookieName = args.getString(2);

        if (!domain.startsWith("http://")) domain = "http://" + domain;
        if (path.startsWith("/")) path = path.substring(1);

        Uri uri = Uri.parse(domain);
        Uri pathUri = Uri.withAppendedPath(uri, path);
        String url = pathUri.toString();

        String existingCookieListRaw = CookieManager.getInstance().getCookie(url);

        boolean nameExists = false;
        if (existingCookieListRaw != null)
        {
            // Each entry is trimmed inside matchesName, so the spaces left after splitting on ';'
            // do not block a match.
            String[] cookieList = existingCookieListRaw.split(";");
            for (String cookie : cookieList)
            {
                if (matchesName(cookieName, cookie))
                {
                    nameExists = true;
                    break;
                }
            }
        }

        if (nameExists)
        {
            // Setting the same cookie again with Max-Age=0 deletes it.
            CookieManager.getInstance().setCookie(url, cookieName + "=deleted; Max-Age=0");
        }

        // The boolean tells the caller whether a matching cookie was found and overwritten.
        return new PluginResult(PluginResult.Status.OK, nameExists);
    }

    private boolean matchesName(String cookieName, String cookie)
    {
        // Quoting the name makes regex characters literal, and the trailing '=' stops "id" from
        // matching "idx=1".
        Pattern pattern = Pattern.compile("^" + Pattern.quote(cookieName) + "=");
        return pattern.matcher(cookie.trim()).find();
    }

    private PluginResult getCookies(JSONArray args) throws JSONException
    {
        String domainRaw = args.getString(0);
        if (!domainRaw.startsWith("http://")) domainRaw = "http://" + domainRaw;
        Uri uri = Uri.parse(domainRaw);
        // Only the host is reported back as each cookie's domain, while the lookup below uses the
        // full prefixed URL.
        String domain = uri.getHost();

        String originalRawStringFromServer = CookieManager.getInstance().getCookie(domainRaw);
        JSONArray decodedCookies = new JSONArray();
        if (originalRawStringFromServer != null)
        {
            Matcher keyValueMatcher = KEY_VALUE_EXTRACTOR.matcher(originalRawStringFromServer);
            while (keyValueMatcher.find())
            {
                JSONObject cookie = new JSONObject();
                cookie.put("name", keyValueMatcher.group(1));
                cookie.put("value", keyValueMatcher.group(2));
                cookie.put("domain", domain);
                decodedCookies.put(cookie);
            }
            return new PluginResult(PluginResult.Status.OK, decodedCookies);
        }
        else
        {
            // No cookies for the URL yields OK with an empty array, the same as a string with no
            // matches.
            return new PluginResult(PluginResult.Status.OK, decodedCookies);
        }
    }
}
