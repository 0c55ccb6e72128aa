/*
 * Keeps a first-in, first-out queue of JavaScript statements. Native code appends with
 * sendJavascript, and each getJavascript call removes one. reinit empties the queue and issues a
 * fresh token. The socket-related methods return fixed answers because no server ever runs.
 */
package com.seldania.sdk.phonegap.api;

import java.security.SecureRandom;
import java.util.LinkedList;

/**
 * Queues JavaScript statements for the page, which fetches them one at a time by polling
 * (prompt "gap_poll:"). Polling is the only mode: there is no socket server, so the port
 * is -1 and restarting does nothing.
 */
public class CallbackServer {

    private final LinkedList<String> javascript = new LinkedList<String>();
    /**
     * Null until init or reinit first runs.
     */
    private String token;

    /**
     * Starts serving the page at the given URL.
     */
    public void init(String url) {
        reinit(url);
    }

    /**
     * Serves a newly loaded page: statements queued for the old one are dropped.
     */
    public void reinit(String url) {
        synchronized (javascript) {
            // Cleared under the same lock as add and remove. A statement sent concurrently either
            // lands before the clear and is dropped, or after it and is kept.
            javascript.clear();
        }
        // A random 64-bit value printed in hex. A negative value prints as its sixteen-digit
        // two's-complement form, so -1 gives ffffffffffffffff.
        token = Long.toHexString(new SecureRandom().nextLong());
    }

    public boolean usePolling() {
        return true;
    }

    public void restartServer() {
    }

    public int getPort() {
        return -1;
    }

    public String getToken() {
        return token;
    }

    /**
     * @return the oldest queued statement, or null if there is none.
     */
    public String getJavascript() {
        synchronized (javascript) {
            // The empty check and the removal happen under one lock, so two pollers never receive
            // the same statement, and an empty queue yields null.
            return javascript.isEmpty() ? null : javascript.removeFirst();
        }
    }

    public void sendJavascript(String statement) {
        synchronized (javascript) {
            javascript.add(statement);
        }
    }
}
