/*
 * Runs on the UI thread after a scroll stops and tells the card at the centred index, if it
 * exists, that it is centred.
 */
package com.welrelia.android.template.carousel;

final class CenterTask implements Runnable {
	final CarouselRenderer renderer;

	CenterTask(CarouselRenderer renderer) {
		this.renderer = renderer;
	}

	public final void run() {
		int index = this.renderer.getCurrentIndex();
		if (index < 0) {
			return;
		}
		
		if (this.renderer.items.size() > index) {
			((CarouselItem) this.renderer.items.get(index))
				.notifyCentered();
		}
	}
}
