/*
 * Makes the menu frame visible and starts the activity's shared fade-in animation; it does nothing
 * when the menu is already showing.
 */
package com.welrelia.android.template;

import android.view.View;

/**
 * Fades the overlay menu in on the UI thread; hideMenu fades it out again.
 */
final class ShowMenuRunnable implements Runnable {
    final MoviePlayerActivity activity;

    ShowMenuRunnable(MoviePlayerActivity moviePlayer) {
        this.activity = moviePlayer;
    }

    @Override
    public final void run() {
        if (!this.activity.isMenuVisible()) {
            // Clearing first drops any animation still attached to the frame, so the fade-in
            // always starts from its beginning.
            this.activity.menuFrame.clearAnimation();
            this.activity.menuFrame.setVisibility(View.VISIBLE);
            this.activity.menuFrame.startAnimation(this.activity.fadeInAnimation);
        }
    }
}
