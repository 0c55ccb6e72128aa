/*
 * Does nothing while adPlaying is set. Otherwise it acts like AdFinishedRunnable, hiding a visible
 * trial frame and resuming playback.
 */
package com.welrelia.android.template;

/**
 * Posted by onResult. An ad that took the screen (adPlaying) is followed up by onResume; for any
 * other result the trial frame goes away and playback resumes now.
 */
final class AdStartedRunnable implements Runnable {
    final MoviePlayerActivity activity;

    AdStartedRunnable(MoviePlayerActivity moviePlayer) {
        this.activity = moviePlayer;
    }

    @Override
    public final void run() {
        // adPlaying is read when the runnable runs, not when it is posted.
        if (!this.activity.adPlaying) {
            if (this.activity.isTrialFrameShown()) {
                this.activity.hideTrialFrame();
            }
            this.activity.play();
        }
    }
}
