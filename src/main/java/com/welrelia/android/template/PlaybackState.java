/*
 * Four playback phases; ViewStateUpdater shows the loading view only for loading.
 */
package com.welrelia.android.template;

public enum PlaybackState {
    play,
    stop,
    resume,
    loading;
}
