// Stand-in for the old Google Analytics tracker: one shared tracker whose
// session takes page views and events into a queue; dispatch empties the queue into the log
// instead of sending it anywhere.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalyticsTracker {
    private static GoogleAnalyticsTracker instance;
    private String accountId;
    private final List<String> hits = new ArrayList<String>();

    private GoogleAnalyticsTracker() {
    }

    /** The shared tracker. */
    public static synchronized GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    /** Starts a new session for the account. */
    public synchronized void startNewSession(String account, Context context) {
        accountId = account;
        hits.clear();
    }

    /** Page view. */
    public synchronized void trackPageView(String page) {
        queue("page " + page);
    }

    /** Event. */
    public synchronized void trackEvent(String category, String action, String label, int value) {
        queue("event " + category + "/" + action + "/" + label + "=" + value);
    }

    /** Dispatch: true when there was something to send. */
    public synchronized boolean dispatch() {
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
    public synchronized void stopSession() {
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
