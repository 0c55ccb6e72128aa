/*
 * Holds a target width and height in pixels. When run, it writes them into the video view's
 * existing layout params and applies those params again.
 */
package com.welrelia.android.template;

import android.view.ViewGroup;

/**
 * Gives the video view the size computed from the video's aspect ratio.
 */
final class VideoSizeRunnable implements Runnable {
    final MoviePlayerActivity activity;
    private final int width;
    private final int height;

    VideoSizeRunnable(MoviePlayerActivity moviePlayer, int width, int height) {
        this.activity = moviePlayer;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        ViewGroup.LayoutParams params = this.activity.videoView.getLayoutParams();
        params.width = this.width;
        params.height = this.height;
        // Setting the params again is what requests a new layout; changing the fields alone would
        // not resize the view.
        this.activity.videoView.setLayoutParams(params);
    }
}
