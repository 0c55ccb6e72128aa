/*
 * Sets up and prepares the activity's media player on a background thread, then tells the activity
 * the player is ready.
 */
package com.welrelia.android.template.download;

import android.util.Log;

final class PlayerThread extends Thread
{
	final DownloaderActivity activity;
	
	PlayerThread(DownloaderActivity incomming)
	{
		activity = incomming;
	}
	
	@Override
	public final void run()
	{
		try
		{
			activity.initMediaPlayer();
			Log.v("DA", "videoplayer set display");
			activity.mediaPlayer.setDisplay(activity.surfaceHolder);
			// prepare() blocks until the media is ready; any exception skips onMediaPlayerPrepared
			// and is only logged.
			activity.mediaPlayer.prepare();
			Log.v("DA", "videoplayer prepared");
			activity.onMediaPlayerPrepared();
		}
		catch (Exception e)
		{
			Log.e("VP", "Download media player surfaceReady", e);
		}
	}
}
