package com.welrelia.android.template;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast only wakes the activity's volume thread. The intent is not inspected.
 */
final class ActivityReceiver extends BroadcastReceiver {
    final MoviePlayerActivity activity;

    private ActivityReceiver(MoviePlayerActivity moviePlayer) {
        this.activity = moviePlayer;
    }

    /**
     * The byte argument is unused and only selects this constructor.
     */
    ActivityReceiver(MoviePlayerActivity moviePlayer, byte b) {
        this(moviePlayer);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.wakeVolumeThread();
    }
}
