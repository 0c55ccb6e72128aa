/*
 * Runs selectCurrent on its own thread, started after an accepted tap on the centre card.
 */
package com.welrelia.android.template.carousel;

final class SelectTask implements Runnable {
	final CarouselRenderer renderer;

	SelectTask(CarouselRenderer renderer) {
		this.renderer = renderer;
	}

	public final void run() {
		this.renderer.selectCurrent();
	}
}
