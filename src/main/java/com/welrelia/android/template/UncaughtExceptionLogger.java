/*
 * Logs every uncaught throwable with the thread's name under the UNCAUGHT tag, and does nothing
 * else with it.
 */
package com.welrelia.android.template;

import android.util.Log;

final class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler
{

    @Override
    public final void uncaughtException(final Thread t, final Throwable e)
    {
        // The throwable is not rethrown or passed on; the only output is this log entry.
        Log.e("UNCAUGHT", "exception in "+t, e);
    }

    final MenuActivity activity;

    UncaughtExceptionLogger(final MenuActivity activity)
    {
        super();
        this.activity = activity;
    }
}
