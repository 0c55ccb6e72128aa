/*
 * Posted to the UI thread by VideoPlayer.onPrepared, so that MoviePlayerActivity.onVideoPrepared
 * runs there.
 */
package com.welrelia.android.template;

final class PlayerStartRunnable implements Runnable {
    final VideoPlayer player;

    PlayerStartRunnable(VideoPlayer videoPlayer) {
        this.player = videoPlayer;
    }

    @Override
    public final void run() {
        MoviePlayerActivity.onVideoPrepared(this.player.activity);
    }
}
