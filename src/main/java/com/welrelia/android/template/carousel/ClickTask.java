/*
 * Posted to the UI thread by selectCurrent; logs the position and forwards a click to the card
 * captured when it was posted.
 */
package com.welrelia.android.template.carousel;

import android.util.Log;

final class ClickTask implements Runnable {
	final CarouselRenderer renderer;
	final CarouselItem holder;

	ClickTask(
		CarouselRenderer renderer,
		CarouselItem item
	) {
		this.renderer = renderer;
		this.holder = item;
	}

	public final void run() {
		Log.d("VP", "Click @ " +
			this.renderer.position);
		this.holder.notifyClick();
	}
}
