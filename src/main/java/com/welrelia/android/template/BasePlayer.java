/*
 * Common base for the activity's media tracks: a subclass lists file suffixes, and createPlayer
 * opens the first basePath plus suffix that the data engine accepts. The prepared flag is set by
 * onPrepared and cleared by release. It gates start, pause, seek, position and duration, so calls
 * made before preparation do nothing or return 0.
 */
package com.welrelia.android.template;

import android.media.MediaPlayer;
import android.util.Log;

public abstract class BasePlayer implements MediaPlayer.OnPreparedListener {
    protected MediaPlayer player;
    protected String basePath;
    protected boolean prepared;
    final MoviePlayerActivity activity;

    BasePlayer(MoviePlayerActivity moviePlayer, String basePath) {
        this.activity = moviePlayer;
        this.basePath = basePath;
    }

    static void startIfPrepared(BasePlayer basePlayer) {
        if (basePlayer.player != null && basePlayer.prepared) {
            basePlayer.player.start();
        }
    }

    protected final void seekTo(int msec) {
        if (this.player != null && this.prepared) {
            try {
                // A seek the player rejects in its current state is dropped without notice.
                this.player.seekTo(msec);
            } catch (IllegalStateException e) {
            }
        }
    }

    protected abstract String[] getSuffixes();

    protected abstract void load();

    protected abstract void reset();

    protected final MediaPlayer createPlayer() {
        String[] suffixes = getSuffixes();
        MediaPlayer mp = new MediaPlayer();
        // The prepared listener is set before any data source, so this object hears when the
        // player becomes ready.
        mp.setOnPreparedListener(this);
        // Suffixes are tried in order: with ".dat" listed before ".mp4", a .dat file wins when
        // both exist. If none is accepted, the new player is released and null is returned.
        for (String suffix : suffixes) {
            if (this.activity.dataEngine.setMediaPlayerDataSource(this.basePath + suffix, mp)) {
                return mp;
            }
        }
        Log.e("MPA", "createPlayer could not find " + this.basePath);
        mp.release();
        return null;
    }

    public final boolean exists() {
        for (String fileSpec : getSuffixes()) {
            if (this.activity.dataEngine.exists(this.basePath + fileSpec)) {
                return true;
            }
        }
        return false;
    }

    public void release() {
        if (this.player != null) {
            this.player.release();
        }
        this.player = null;
        this.prepared = false;
    }

    public final void pause() {
        if (this.player != null && this.prepared) {
            this.player.pause();
        }
    }

    public final int getPosition() {
        if (this.player != null && this.prepared) {
            return this.player.getCurrentPosition();
        }
        return 0;
    }

    public final int getDuration() {
        if (this.player != null && this.prepared) {
            return this.player.getDuration();
        }
        return 0;
    }

    public final boolean isPlaying() {
        try {
            // Not gated on prepared; a player in an invalid state counts as not playing.
            if (this.player != null && this.player.isPlaying()) {
                return true;
            }
            return false;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.prepared = true;
    }
}
