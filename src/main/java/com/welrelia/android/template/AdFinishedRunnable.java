/*
 * Hides the trial frame only if it is showing, then always resumes playback through play().
 */
package com.welrelia.android.template;

/**
 * The full-screen ad has closed: playback resumes.
 */
final class AdFinishedRunnable implements Runnable {
    final MoviePlayerActivity activity;

    AdFinishedRunnable(MoviePlayerActivity moviePlayer) {
        this.activity = moviePlayer;
    }

    @Override
    public final void run() {
        if (this.activity.isTrialFrameShown()) {
            this.activity.hideTrialFrame();
        }
        this.activity.play();
    }
}
