/*
 * When run, removes the child at an index fixed at construction, so it can be posted to run later.
 */
package com.welrelia.android.template.carousel;

final class ViewRemover implements Runnable {
	final CarouselView view;
	final int index;

	ViewRemover(CarouselView view, int index) {
		this.view = view;
		this.index = index;
	}

	@Override
	public final void run() {
		view.removeViewAt(index);		
	}
}
