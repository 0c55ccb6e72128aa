// Stand-in for the old Google Analytics tracker (obfuscated name h): one shared tracker whose
// session takes page views and events into a queue; dispatch empties the queue into the log
// instead of sending it anywhere.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class h {
    private static h instance;
    private String accountId;
    private final List<String> hits = new ArrayList<String>();

    private h() {
    }

    /** The shared tracker. */
    public static synchronized h a() {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    /** Starts a new session for the account. */
    public synchronized void a(String account, Context context) {
        accountId = account;
        hits.clear();
    }

    /** Page view. */
    public synchronized void a(String page) {
        queue("page " + page);
    }

    /** Event. */
    public synchronized void a(String category, String action, String label, int value) {
        queue("event " + category + "/" + action + "/" + label + "=" + value);
    }

    /** Dispatch: true when there was something to send. */
    public synchronized boolean b() {
        if (hits.isEmpty()) {
            return false;
        }
        for (String hit : hits) {
            Log.i("GoogleAnalytics", accountId + " " + hit);
        }
        hits.clear();
        return true;
    }

    /** Stops the session; what was not dispatched is dropped. */
    public synchronized void d() {
        accountId = null;
        hits.clear();
    }

    private void queue(String hit) {
        if (accountId == null) {
            Log.w("GoogleAnalytics", "no session, dropped: " + hit);
            return;
        }
        hits.add(hit);
    }
}
