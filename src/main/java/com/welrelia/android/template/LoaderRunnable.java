/*
 * Whether video is null decides which pass runs. The worker pass builds the player objects and
 * reposts this same instance to the UI thread. The UI pass publishes them into the activity's
 * lists, selects the starting voice, and sets ready before calling startWhenReady.
 */
package com.welrelia.android.template;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Runs first on a worker thread, where it loads the background and finds the video and the voice
 * tracks, then again on the UI thread, where it hands them to the activity and starts playback
 * once everything is ready.
 */
final class LoaderRunnable implements Runnable {
    /** voice track codes, looked up as "<movie>_<code>" */
    static final String[] LANGUAGES = new String[]{"FR", "EN", "ES", "DE"};
    final MoviePlayerActivity activity;
    private VideoPlayer video;
    /**
     * Only entries whose exists() is true, kept in LANGUAGES order.
     */
    private final ArrayList voices = new ArrayList();

    LoaderRunnable(MoviePlayerActivity moviePlayer) {
        this.activity = moviePlayer;
    }

    @Override
    public final void run() {
        if (this.video == null) {
            // loading stays true from here until the UI pass finishes.
            this.activity.loading = true;
            this.activity.loadBackground();
            this.video = new VideoPlayer(this.activity, this.activity.movieName);
            for (String code : LANGUAGES) {
                // For movie "intro" and code "EN" the entry is built for "intro_EN". The code is
                // passed again as both later arguments.
                ControllablePlayerEntry entry = new ControllablePlayerEntry(this.activity, this.activity.movieName + "_" + code, code, code);
                if (entry.exists()) {
                    this.voices.add(entry);
                }
            }
            // the rest touches views and the player lists
            this.activity.runOnUiThread(this);
            return;
        }
        this.activity.playback = this.video;
        // a surface made before the video player was there is used at once
        if (this.activity.surfaceReady) {
            this.video.load();
        }
        // The video goes first in players, ahead of every voice track.
        this.activity.players.add(this.video);
        this.activity.players.addAll(this.voices);
        this.activity.voiceLanguages.addAll(this.voices);
        // The saved language comes first, else the one the menu passed.
        int first = this.activity.indexOfLanguage(this.activity.getPreferences(Context.MODE_PRIVATE).getString("voice_language", null));
        String requested = this.activity.getIntent().getStringExtra("language");
        // A negative index means no match. The intent extra is upper-cased to match the codes, so
        // "en" becomes "EN".
        if (first < 0 && requested != null) {
            first = this.activity.indexOfLanguage(requested.toUpperCase());
        }
        // Rotation keeps the cyclic order. With FR, EN and ES available and first 2, rotating by
        // -2 gives ES, FR, EN. Index 0 is already first, so nothing moves.
        if (first > 0) {
            Collections.rotate(this.activity.voiceLanguages, -first);
        }
        // Only the first entry after rotation is heard; every other voice is muted.
        boolean selected = true;
        for (Object entry : this.activity.voiceLanguages) {
            ((ControllablePlayerEntry) entry).setSelected(selected);
            selected = false;
        }
        this.activity.updateLanguageFlag();
        this.activity.loading = false;
        // ready is set only after the lists and the selection are complete, so startWhenReady sees
        // the finished state.
        this.activity.ready = true;
        this.activity.startWhenReady();
    }
}
