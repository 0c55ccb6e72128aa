package com.welrelia.android.template;

/**
 * Keeps url next to the player settings. lang goes only to the superclass.
 */
final class ControllablePlayerEntry extends ControllablePlayer {
    final MoviePlayerActivity activity;
    String url;

    public ControllablePlayerEntry(MoviePlayerActivity moviePlayer, String base, String url, String lang) {
        super(moviePlayer, base, lang);
        this.activity = moviePlayer;
        this.url = url;
    }
}
