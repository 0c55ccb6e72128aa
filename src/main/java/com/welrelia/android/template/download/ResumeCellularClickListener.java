package com.welrelia.android.template.download;

import android.view.View;

import com.google.android.vending.expansion.downloader.IDownloaderService;

final class ResumeCellularClickListener implements View.OnClickListener
{
	final DownloaderActivity activity;

	ResumeCellularClickListener(DownloaderActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		// Flags are set before requestContinueDownload() is called; the approval panel hides at
		// once, without waiting for a state change.
		activity.downloaderService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		activity.downloaderService.requestContinueDownload();
		activity.approveCellularView.setVisibility(View.GONE);
	}
}
