/*
 * When media playback completes, asks the activity that owns the playback runnable to release its
 * media.
 */
package com.welrelia.android.template;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer)
    {
        // Reaches the activity through the runnable that created this listener.
        owner.activity.releaseMedia();
    }

    final AudioPlayRunnable owner;

    PlaybackCompletionListener(final AudioPlayRunnable owner)
    {
        super();
        this.owner = owner;
    }
}
