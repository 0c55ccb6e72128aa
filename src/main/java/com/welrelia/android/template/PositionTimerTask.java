/*
 * Each tick moves from the timer thread to the UI thread. There, if the player exists and is
 * prepared, it copies the current position into the activity, refreshes the seek bar, closes an
 * idle menu, and in ad mode pauses playback for the trial frame. nextTrial is the only state of
 * its own, and only update reads or writes it, always on the UI thread.
 */
package com.welrelia.android.template;

import java.util.TimerTask;

/**
 * Ticks every second on the timer's thread and does its work on the UI thread: keeps the saved
 * position and the seek bar current, hides the menu after a while without user activity, and in
 * the lite build interrupts playback with the trial frame after each TRIAL_LENGTH of movie.
 */
final class PositionTimerTask extends TimerTask {
    /** ms of movie played before the trial frame interrupts it */
    static final int TRIAL_LENGTH = 120000;
    /** ms without user activity before the menu hides */
    static final long MENU_IDLE_TIME = 5000;
    final MoviePlayerActivity activity;
    /**
     * Movie position in ms at which the next trial frame is due; it starts at TRIAL_LENGTH.
     */
    private int nextTrial = TRIAL_LENGTH;

    PositionTimerTask(MoviePlayerActivity moviePlayer) {
        this.activity = moviePlayer;
    }

    @Override
    public final void run() {
        // All activity and view access happens in update, so it must run on the UI thread rather
        // than on the timer's thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
    }

    final void update() {
        VideoPlayer video = this.activity.playback;
        // Before preparation there is no valid position, so nothing is saved, and the idle-menu
        // check and the trial check also wait.
        if (video == null || !video.prepared) {
            return;
        }
        int position = video.getPosition();
        this.activity.savedPosition = position;
        this.activity.updateSeekBar();
        if (this.activity.isMenuVisible() && System.currentTimeMillis() - this.activity.lastInteractionTime > MENU_IDLE_TIME) {
            this.activity.hideMenu();
        }
        // The isTrialFrameShown check stops a frame that is already on screen from being shown
        // again and from pushing nextTrial further out.
        if (this.activity.showAds && position >= this.nextTrial && !this.activity.isTrialFrameShown()) {
            // The next mark counts from the position actually reached, not from the old mark. With
            // ticks a second apart, a trial at 120500 ms sets the next one at 240500 ms.
            this.nextTrial = position + TRIAL_LENGTH;
            this.activity.pausePlayback();
            this.activity.showTrialFrame();
        }
    }
}
