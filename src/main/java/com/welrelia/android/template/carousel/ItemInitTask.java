/*
 * Calls the view model's onShow on the UI thread, posted once the GL surface is created.
 */
package com.welrelia.android.template.carousel;

final class ItemInitTask implements Runnable {
	final ViewListener model;
	final CarouselRenderer renderer;

	ItemInitTask(CarouselRenderer renderer, ViewListener model) {
		this.renderer = renderer;
		this.model = model;
	}

	public final void run() {
		this.model.onShow();
	}
}
