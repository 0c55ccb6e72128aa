/*
 * Click handler for one index thumbnail. It records the click with the thumbnail's position as the
 * event value, seeks the video to that entry's time and starts playback.
 */
package com.welrelia.android.template;

import android.view.View;

final class ThumbnailClickListener implements View.OnClickListener {
    final ThumbnailIndex owner;
    final int index;

    ThumbnailClickListener(ThumbnailIndex owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View clickedView) {
        // Clicks are ignored while the trial frame is shown, so nothing is tracked or sought.
        if (!this.owner.activity.isTrialFrameShown()) {
            this.owner.activity.markUserActivity();
            this.owner.activity.tracker.trackEvent("Video " + this.owner.activity.movieName, "Index", "Clicked", this.index);
            this.owner.activity.tracker.dispatch();
            // The time comes from the activity's current playlist, not from owner.
            this.owner.activity.playback.seekTo(this.owner.activity.playlist.getTime(this.index));
            this.owner.activity.play();
        }
    }
}
