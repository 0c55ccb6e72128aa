/*
 * Fixes the activity's video surface size from the given video width and height, fitted to the
 * video view.
 */
package com.welrelia.android.template.download;

import android.util.Log;

final class SurfaceSizer implements Runnable
{
	final DownloaderActivity activity;
	final int width, height;
	
	SurfaceSizer(DownloaderActivity incomming, int w, int h)
	{
		activity = incomming;
		width = w;
		height = h;
	}
	
	@Override
	public final void run()
	{
		int w, h;
		if( width > 0 && height > 0 )
		{
			// keep the video's aspect ratio, limited to the view's height
			int viewH = activity.videoView.getHeight();
			h = Math.min(viewH, height);
			Log.v("DA", "Surface Holder: viewHeight: "+viewH);
			// Integer scaling keeps the ratio: a 1280x720 video in a 480-high view gives
			// 1280*480/720 = 853, so 853x480.
			w = width*h/height;
		}
		else
		{
			Log.v("DA", "Surface Holder using video view");
			w = activity.videoView.getWidth();
			h = activity.videoView.getHeight();
		}
		Log.v("DA", "Surface Holder: "+w+"x"+h);
		activity.surfaceHolder.setFixedSize(w, h);
	}
}
