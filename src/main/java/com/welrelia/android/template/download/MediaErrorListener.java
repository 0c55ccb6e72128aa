/*
 * Logs media player error codes under the VP tag without handling the error.
 */
package com.welrelia.android.template.download;

import android.media.MediaPlayer;
import android.util.Log;

final class MediaErrorListener implements MediaPlayer.OnErrorListener
{
	final DownloaderActivity activity;
	
	MediaErrorListener(DownloaderActivity incomming)
	{
		activity = incomming;
	}
	
	@Override
	public final boolean onError(MediaPlayer player, int what, int extra)
	{
		Log.e("VP", "Media player error "+what+", "+extra);
		// False reports the error as unhandled, so MediaPlayer then calls any completion listener
		// that is set.
		return false;
	}
}
