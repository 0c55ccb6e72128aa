/*
 * Broadcast receiver that, on each alarm, asks the expansion downloader library to start
 * ZipExpansionDownloaderService if a download is still needed; a missing own package is only
 * logged.
 */
package com.welrelia.android.template.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderService.startDownloadServiceIfRequired(context, intent, ZipExpansionDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
