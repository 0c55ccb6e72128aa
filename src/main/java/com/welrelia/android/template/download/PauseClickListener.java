/*
 * Toggles the download between paused and running through the activity's downloader service, then
 * flips the activity's paused flag and button label to match.
 */
package com.welrelia.android.template.download;

import android.view.View;

final class PauseClickListener implements View.OnClickListener
{
	final DownloaderActivity activity;

	PauseClickListener(DownloaderActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		if (activity.paused)
			activity.downloaderService.requestContinueDownload();
		else
			activity.downloaderService.requestPauseDownload();
		activity.setPausedState(!activity.paused);
	}
}
