/*
 * Starts playback of one media path on a new MediaPlayer stored in the activity, and keeps the
 * detail view's playback control in step. The control shows loading first, then stop if playback
 * began, or play again if setup failed. When playback ends, the completion listener hands release
 * back to the activity.
 */
package com.welrelia.android.template;

import android.media.MediaPlayer;
import android.util.Log;

final class AudioPlayRunnable implements Runnable
{

       @Override
       public final void run()
       {
           // The activity's detail view must be a ViewHolder, or this cast throws.
           final ViewHolder detailHolder = (ViewHolder)activity.detailView;
           detailHolder.setPlaybackState(PlaybackState.loading);
           activity.mediaPlayer = new MediaPlayer();
           activity.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
           // Short-circuit order matters: prepare runs only when the data store accepted the path
           // as the data source.
           if(activity.dataStore.setMediaPlayerDataSource(mediaPath, activity.mediaPlayer) && prepare(activity.mediaPlayer))
           {
               activity.mediaPlayer.start();
               detailHolder.setPlaybackState(PlaybackState.stop);
           } else
           {
               Log.e("Example CoverFlow", "Player creation failed for "+mediaPath);
               detailHolder.setPlaybackState(PlaybackState.play);
           }
       }


    /**
     * Prepares synchronously; any exception is logged and turned into false, so run falls back to
     * the play state instead of failing.
     */
    private static boolean prepare(final MediaPlayer player)
    {
        try
        {
            player.prepare();
            return true;
        } catch(Exception ex)
        {
            Log.e("Example CoverFlow", "prepare failed", ex);
            return false;
        }
    }

    final MenuActivity activity;
    final String mediaPath;

    AudioPlayRunnable(final MenuActivity activity, final String mediaPath)
    {
        super();
        this.activity = activity;
        this.mediaPath = mediaPath;
    }
}
