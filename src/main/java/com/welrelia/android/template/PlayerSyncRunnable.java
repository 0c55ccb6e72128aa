/*
 * Brings the other tracks in the activity's players list to the video's position. If the video is
 * paused, every other track is sought. If it is playing, only unmuted tracks that drifted past the
 * threshold are sought. The task then reports through MoviePlayerActivity.onTracksSynced and wakes
 * the volume thread; cancel() stops the seeking between tracks, but the report and the wake-up
 * still happen.
 */
package com.welrelia.android.template;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

final class PlayerSyncRunnable implements Runnable {
    final MoviePlayerActivity activity;
    private final int threshold;
    private boolean cancelled;

    private PlayerSyncRunnable(MoviePlayerActivity moviePlayer) {
        this.activity = moviePlayer;
        this.cancelled = false;
        // The drift limit is in milliseconds: with the video at 5000, a track at 5150 is resynced
        // and one at 5080 is not.
        this.threshold = 100;
    }

    PlayerSyncRunnable(MoviePlayerActivity moviePlayer, byte b) {
        this(moviePlayer);
    }

    private void seekPlayers(Collection set, VideoPlayer videoPlayer) {
        // The position is read once per call, after any sleep, so the sought tracks land at the
        // video's current time.
        int position = videoPlayer.getPosition();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            BasePlayer player = (BasePlayer) iterator.next();
            if (player != videoPlayer) {
                if (this.cancelled) {
                    return;
                }
                player.seekTo(position);
            }
        }
    }

    public final void cancel() {
        this.cancelled = true;
    }

    @Override
    public final void run() {
        VideoPlayer videoPlayer = this.activity.playback;
        if (videoPlayer != null) {
            if (!videoPlayer.isPlaying()) {
                seekPlayers(this.activity.players, videoPlayer);
            } else {
                // only resync players that drifted too far from the video
                Collection drifted = new Vector(this.activity.players.size());
                int position = videoPlayer.getPosition();
                Iterator it = this.activity.players.iterator();
                while (it.hasNext()) {
                    BasePlayer player = (BasePlayer) it.next();
                    // Every entry other than the video must be a ControllablePlayer, or this cast
                    // throws.
                    if (player != videoPlayer && !((ControllablePlayer) player).isMuted() && Math.abs(player.getPosition() - position) > this.threshold) {
                        drifted.add(player);
                    }
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                seekPlayers(drifted, videoPlayer);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }
        }
        MoviePlayerActivity.onTracksSynced(this.activity);
        this.activity.wakeVolumeThread();
    }
}
