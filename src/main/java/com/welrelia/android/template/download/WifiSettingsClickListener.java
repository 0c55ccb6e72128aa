/*
 * Opens the system Wi-Fi settings screen, started from the given DownloaderActivity when its Wi-Fi
 * settings button is clicked.
 */
package com.welrelia.android.template.download;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class WifiSettingsClickListener implements View.OnClickListener
{
	final DownloaderActivity activity;

	WifiSettingsClickListener(DownloaderActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}
}
