/*
 * Click listener that closes the given DownloaderActivity; it is set on the pause button once the
 * download completes.
 */
package com.welrelia.android.template.download;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
	final DownloaderActivity activity;

	CloseClickListener(DownloaderActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.finish();
	}
}
