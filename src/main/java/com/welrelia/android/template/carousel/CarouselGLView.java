/*
 * Turns hardware keys on the carousel surface into calls on the renderer and the view model.
 * Leaving keys hide the view, left and right step one card, and select keys click the centred
 * card. Up or down move focus to the buy control. Keys not listed are reported as unhandled.
 */
package com.welrelia.android.template.carousel;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.welrelia.android.antistresslite.R;

final class CarouselGLView extends GLSurfaceView {
	final CarouselView owner;
	final ViewListener model;

	CarouselGLView(
		CarouselView owner,
		Context context,
		ViewListener model
	) {
		super(context);
		this.owner = owner;
		this.model = model;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("WelreLia", "keydown: " + keyCode);
		boolean handled = true;

		switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
			case KeyEvent.KEYCODE_ENDCALL:
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
				this.model.onHide();
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				// fling(-1) plans a scroll of exactly one item back, snapped to a whole item and
				// clamped to the list ends.
				this.owner.renderer.fling(-1);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				this.owner.renderer.fling(1);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_ENTER:
				this.owner.renderer.selectCurrent();
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
				// When the buy view is absent the key is still consumed. While it has focus it
				// blinks, and the installed key listener returns focus to the GL surface.
				View v = this.owner.findViewById(
					R.id.audioItemBuy
				);
				if (v != null) {
					v.requestFocus();
					Animation blink = AnimationUtils.loadAnimation(
						this.owner.activity,
						R.anim.blink
					);
					v.startAnimation(blink);
					v.setOnKeyListener(
						new FocusKeyListener(this, v)
					);
				}
				break;
			default:
				handled = false;
		}
		return handled;
	}
}
