/*
 * Applies the players' volumes each time this thread is woken. A pass first marks as muted each
 * player placed after the first entry of the activity's voiceLanguages list. It then gives every
 * ControllablePlayer's MediaPlayer either zero or that player's own getVolume() value. finished is
 * checked only before each wait, so a thread told to stop still runs one more pass after its last
 * wake-up.
 */
package com.welrelia.android.template;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.Iterator;

final class AudioVolumeThread extends Thread {
    boolean finished;
    final MoviePlayerActivity activity;

    private AudioVolumeThread(MoviePlayerActivity moviePlayer) {
        this.activity = moviePlayer;
    }

    AudioVolumeThread(MoviePlayerActivity moviePlayer, byte b) {
        this(moviePlayer);
    }

    @Override
    public final synchronized void run() {
        while (!this.finished) {
            try {
                // wait() releases the monitor held by the synchronized run(); an interrupt also
                // starts a pass.
                wait();
            } catch (InterruptedException e) {
            }
            boolean muted = true;
            AudioManager am = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
            // Everything stays silent while syncTask is set or the ringer is not in normal mode.
            if (this.activity.syncTask == null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                muted = false;
            }
            // Iterates a shallow copy so that changes to players made on other threads do not
            // disturb the pass.
            ArrayList clone = (ArrayList) this.activity.players.clone();
            Iterator it = clone.iterator();
            while (it.hasNext()) {
                BasePlayer player = (BasePlayer) it.next();
                if (this.activity.voiceLanguages.indexOf(player) > 0) {
                    ((ControllablePlayer) player).setMuted(true);
                }
            }
            it = clone.iterator();
            while (it.hasNext()) {
                BasePlayer basePlayer = (BasePlayer) it.next();
                if (basePlayer instanceof ControllablePlayer) {
                    float f;
                    if (muted) {
                        f = 0.0f;
                    } else {
                        try {
                            f = ((ControllablePlayer) basePlayer).getVolume();
                        } catch (Throwable th) {
                            // A player whose volume cannot be read keeps its current volume for
                            // this pass.
                            continue;
                        }
                    }
                    try {
                        basePlayer.player.setVolume(f, f);
                    } catch (Throwable th) {
                    }
                }
            }
        }
    }
}
