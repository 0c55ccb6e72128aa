/*
 * Handles the trial frame's resume button. It disables the button, then asks primaryAd to show an
 * ad inside the trial frame's ad container, with the activity passed as the ad's callback target.
 */
package com.welrelia.android.template;

import android.view.View;
import android.view.ViewGroup;

import com.welrelia.android.antistresslite.R;

/**
 * "Resume with ad" on the trial frame: shows a full-screen ad, after which playback resumes
 * (AdStartedRunnable, AdFinishedRunnable). With no ad ready, playback resumes at once.
 */
final class ResumeWithAdListener implements View.OnClickListener {
    final MoviePlayerActivity activity;

    ResumeWithAdListener(MoviePlayerActivity moviePlayer) {
        this.activity = moviePlayer;
    }

    @Override
    public final void onClick(View view) {
        // one ad per tap; showTrialFrame enables the button again
        view.setEnabled(false);
        ViewGroup adContainer = (ViewGroup) this.activity.findViewById(R.id.trialFrameAdContainer);
        // When show returns false, no ad is on screen and no ad callback will resume playback, so
        // the frame is closed and playback restarts here.
        if (!this.activity.primaryAd.show(this.activity, adContainer, this.activity)) {
            this.activity.hideTrialFrame();
            this.activity.play();
        }
    }
}
