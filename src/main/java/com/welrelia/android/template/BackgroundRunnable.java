/*
 * Carries a drawable prepared elsewhere and applies it to backgroundView when run. The view is
 * touched only on the thread that executes the runnable.
 */
package com.welrelia.android.template;

import android.graphics.drawable.Drawable;

/**
 * Sets the background image on the UI thread.
 */
final class BackgroundRunnable implements Runnable {
    final MoviePlayerActivity activity;
    private final Drawable drawable;

    BackgroundRunnable(MoviePlayerActivity moviePlayer, Drawable drawable) {
        this.activity = moviePlayer;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        this.activity.backgroundView.setImageDrawable(this.drawable);
    }
}
