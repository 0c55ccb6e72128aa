package com.welrelia.android.template;

/**
 * Keeps the track's language code next to the player settings. key goes only to the superclass.
 */
final class ControllablePlayerEntry extends ControllablePlayer {
    final MoviePlayerActivity activity;
    String language;

    public ControllablePlayerEntry(MoviePlayerActivity moviePlayer, String base, String language, String key) {
        super(moviePlayer, base, key);
        this.activity = moviePlayer;
        this.language = language;
    }
}
