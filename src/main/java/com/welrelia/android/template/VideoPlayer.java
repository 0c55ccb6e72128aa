/*
 * The video track: it loads the movie file, attaches it to the activity's surface and prepares it
 * muted. If the surface is not ready, or preparing fails, the MediaPlayer is parked in
 * pendingPlayer and configured again on the next load call. Once the player is prepared, the
 * surface is sized to movieFrame and control passes to the activity on the UI thread.
 */
package com.welrelia.android.template;

import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

public final class VideoPlayer extends BasePlayer implements MediaPlayer.OnSeekCompleteListener {
    protected boolean surfaceReady;
    MediaPlayer pendingPlayer;

    public VideoPlayer(MoviePlayerActivity moviePlayer, String basePath) {
        super(moviePlayer, basePath);
    }

    private void configure(MediaPlayer mediaPlayer) {
        boolean displaySet = false;
        try {
            if (this.activity.surfaceReady) {
                mediaPlayer.setDisplay(this.activity.surfaceHolder);
                displaySet = true;
            }
        } catch (Throwable th) {
            Log.e("MPA", "VideoPlayer.setDisplay " + this.basePath, th);
        }
        if (displaySet) {
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this.activity);
            mediaPlayer.setOnCompletionListener(this.activity);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Video sound stays at zero, because AudioVolumeThread only changes ControllablePlayer
            // instances and this class is not one.
            mediaPlayer.setVolume(0.0f, 0.0f);
            try {
                // prepare() blocks until the player is ready; only a failure falls through to
                // parking.
                mediaPlayer.prepare();
                return;
            } catch (Throwable t) {
                Log.e("MPA", "VideoPlayer.create " + this.basePath, t);
            }
        } else {
            Log.v("MPA", "Surface not ready");
        }
        // kept to be configured again later
        this.pendingPlayer = mediaPlayer;
    }

    static void configurePending(VideoPlayer videoPlayer) {
        MediaPlayer pending = videoPlayer.pendingPlayer;
        // Cleared before configure runs, so configure can park the player again if it still fails.
        videoPlayer.pendingPlayer = null;
        if (pending != null) {
            videoPlayer.configure(pending);
        }
    }

    @Override
    protected final String[] getSuffixes() {
        // HD files are tried before standard ones, and .dat before .mp4 at each level.
        return new String[]{"_hd.dat", "_hd.mp4", ".dat", ".mp4"};
    }

    @Override
    protected final void load() {
        // An existing player is kept; one still waiting for the surface is configured again.
        if (this.player != null) {
            configurePending(this);
            return;
        }
        MediaPlayer mp = super.createPlayer();
        if (mp != null) {
            configure(mp);
            this.player = mp;
        }
    }

    @Override
    protected final void reset() {
    }

    public final void suspend() {
        // Suspend and resume act on the activity's videoView, not on this MediaPlayer, and both
        // need API level 8.
        if (this.player != null && Build.VERSION.SDK_INT >= 8) {
            this.activity.videoView.suspend();
        }
    }

    public final void resume() {
        if (this.player != null) {
            SurfaceHolder holder = this.activity.videoView.getHolder();
            // A different surface holder means the old player was given an outdated display, so it
            // is replaced by a fresh load.
            if (this.activity.surfaceHolder != holder) {
                release();
                load();
            } else if (Build.VERSION.SDK_INT >= 8) {
                this.activity.videoView.resume();
            }
        }
    }

    @Override
    public final void release() {
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            // Listeners are removed first, so the activity and this object get no callbacks from a
            // player that is being released.
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
        }
        super.release();
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        super.onPrepared(mediaPlayer);
        SurfaceHolder surfaceHolder = this.activity.surfaceHolder;
        // Without a surface holder the player stays prepared, but onVideoPrepared is not called.
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(this.activity.movieFrame.getWidth(), this.activity.movieFrame.getHeight());
            this.prepared = true;
            this.activity.runOnUiThread(new PlayerStartRunnable(this));
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        // Every completed seek restarts the activity's sync task.
        this.activity.startSyncTask();
    }
}
