/*
 * Installed on the buy view when focus moves there. Up, down, delete or back return focus to the
 * carousel's GL surface and stop the blink animation; other keys are reported unhandled.
 */
package com.welrelia.android.template.carousel;

import android.view.KeyEvent;
import android.view.View;

final class FocusKeyListener implements View.OnKeyListener {
	final CarouselGLView owner;
	final View view;

	FocusKeyListener(CarouselGLView owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	public final boolean onKey(
	View buy, int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DEL:
			case KeyEvent.KEYCODE_BACK:
				this.owner.owner.glView
					.requestFocus();
				this.view.clearAnimation();
				handled = true;
				break;
		}
		return handled;
	}
}
