/*
 * Wraps a BasePlayer track with a volume from 0 to 1 and a mute flag; the effective volume is 0
 * while muted. load creates the player and prepares it synchronously once. applyProgress updates
 * the volume from a matching seek bar, and saveState stores it.
 */
package com.welrelia.android.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.SeekBar;

/**
 * One audio track played in sync with the video. Its volume is kept in the activity's preferences
 * under "<key>_volume" by saveState and read back when the track is created again.
 */
abstract class ControllablePlayer extends BasePlayer {
    final String key;
    /**
     * Read from preferences at construction, defaulting to 1.0. The mute flag is not stored, so a
     * muted track saves its unmuted level.
     */
    private float volume;
    private boolean muted;

    ControllablePlayer(MoviePlayerActivity moviePlayer, String basePath, String key) {
        super(moviePlayer, basePath);
        this.key = key;
        this.volume = moviePlayer.getPreferences(Context.MODE_PRIVATE).getFloat(key + "_volume", 1.0f);
    }

    @Override
    protected String[] getSuffixes() {
        return new String[]{".dat", ".mp3"};
    }

    /**
     * Creates and prepares the player only once; later calls keep the existing one.
     */
    @Override
    protected void load() {
        // Once a player is set, load returns at once, whether or not that player was prepared.
        if (this.player != null) {
            return;
        }
        MediaPlayer mp = super.createPlayer();
        if (mp != null) {
            float f = getVolume();
            // Applied before prepare, so the track starts at its saved level, or silent if muted.
            mp.setVolume(f, f);
            this.player = mp;
            try {
                // prepare blocks until done; onPrepared only follows later through the looper
                mp.prepare();
                this.prepared = true;
            } catch (Throwable t) {
                Log.e("MPA", "ControllablePlayer.load " + this.basePath, t);
            }
        }
    }

    @Override
    protected void reset() {
        // Only the field changes. A live player keeps its current volume, and the stored
        // preference is untouched until saveState.
        this.volume = 1.0f;
    }

    final boolean isMuted() {
        return this.muted;
    }

    final void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * The selected track is heard, every other one is muted.
     */
    final void setSelected(boolean selected) {
        setMuted(!selected);
    }

    final float getVolume() {
        // For example, a muted track with volume 0.6 reports 0, and unmuting restores 0.6.
        return this.muted ? 0.0f : this.volume;
    }

    /**
     * Takes the volume from a seek bar tagged with this track's key.
     */
    final void applyProgress(SeekBar seekBar) {
        if (this.key.equals(seekBar.getTag()) && seekBar.getMax() > 0) {
            // Progress 30 of max 100 gives 0.3. A bar whose tag is not this key, or whose max is
            // 0, is ignored, which also avoids dividing by zero.
            this.volume = (float) seekBar.getProgress() / seekBar.getMax();
            if (this.player != null) {
                float f = getVolume();
                this.player.setVolume(f, f);
            }
        }
    }

    final void saveState() {
        SharedPreferences.Editor editor = this.activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putFloat(this.key + "_volume", this.volume);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }
}
