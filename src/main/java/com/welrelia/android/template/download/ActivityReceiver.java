/*
 * Starts video playback in the owning DownloaderActivity whenever this receiver gets a broadcast,
 * whatever the intent carries.
 */
package com.welrelia.android.template.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActivityReceiver extends BroadcastReceiver
{
	final DownloaderActivity activity;

	ActivityReceiver(DownloaderActivity incomming)
	{
		activity = incomming;
	}

	/**
	 * Delegates to the one-argument constructor; the byte value is ignored.
	 */
	ActivityReceiver(DownloaderActivity incomming, byte unused)
	{
		this(incomming);
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		activity.startVideo();
	}
}
