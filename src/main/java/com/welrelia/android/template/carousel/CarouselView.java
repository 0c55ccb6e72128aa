/*
 * Hosts the carousel as a FrameLayout around a GL surface drawn by CarouselRenderer; item and
 * layout calls go straight to the renderer. Every touch goes first to the renderer's drag and
 * throw handling and then to a GestureDetector. That detector is used only for single taps, and
 * its other callbacks do nothing. The renderer and the GL view's key handling share this view's
 * activity and view model.
 */
package com.welrelia.android.template.carousel;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welrelia.android.template.menu.xml.model.Item;

public final class CarouselView extends FrameLayout implements GestureDetector.OnGestureListener {
	Activity activity;
	GLSurfaceView glView;
	CarouselRenderer renderer;
	private GestureDetector gestureDetector = new GestureDetector(this);
	/**
	 * Time of the last tap passed to the renderer, for the one-second gap between taps.
	 */
	private long lastTapTime = 0;

	public CarouselView(Activity activity, ViewListener model) {
		super(activity);
		this.activity = activity;
		this.renderer = new CarouselRenderer(this.activity, model);
		this.glView = new CarouselGLView(this, activity, model);
		// 8-bit RGBA with a 16-bit depth buffer on a translucent holder, placed on top so the
		// cards blend over what lies behind.
		this.glView.setEGLConfigChooser(8,8,8,8,16,0);
		this.glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		this.glView.setRenderer(this.renderer);
		this.glView.setFocusableInTouchMode(true);
		this.glView.setFocusable(true);
		this.addView(this.glView);
		this.glView.setZOrderOnTop(true);
	}

	/**
	 * Removes every child except the GL surface, posting each removal to the UI thread. Runs from
	 * the last child back, so a removal never shifts the index of one still to remove.
	 */
	public final void removeOverlays() {
		final int childCount = this.getChildCount();
		for (int i = childCount - 1; i >= 0; --i) {
			if (!(this.getChildAt(i) instanceof GLSurfaceView)) {
				this.activity.runOnUiThread(
					new ViewRemover(
						this, i
					)
				);
			}
		}
	}

	public final void setYOffset(float yOffset) {
		this.renderer.setYOffset(yOffset);
	}

	public final void addItem(String imagePath, String label, Item item, ItemListener listener) {
		this.renderer.addItem(imagePath, label, item, listener);
	}

	public final void reset() {
		this.renderer.reset();
	}

	public final void setScale(float scale) {
		this.renderer.setScale(scale);
	}

	public final void sortByPurchase() {
		this.renderer.sortByPurchase();
	}

	public final CarouselItem getSelectedItem() {
		return this.renderer.getSelectedItem();
	}

	public final boolean onDown(MotionEvent e) {
		return false;
	}

	public final boolean onFling(MotionEvent e1, MotionEvent e2,
	float velocityX, float velocityY) {
		return false;
	}

	public final void onLongPress(MotionEvent e) {
	}

	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
	float distanceX, float distanceY) {
		return false;
	}

	public final void onShowPress(MotionEvent e) {
	}

	public final boolean onSingleTapUp(MotionEvent e) {
		// Taps less than 1000 ms after the last accepted one are dropped but still reported as
		// handled.
		if (System.currentTimeMillis() - this.lastTapTime > 1000) {
			this.lastTapTime = System.currentTimeMillis();
			this.renderer.onTap(
				(int) e.getX(),
				(int) e.getY()
			);
		}
		return true;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the rest of each gesture coming to this view, so the renderer sees
		// both the down and the up events.
		this.renderer.onTouch(event);

		// Pass the event off to the GestureDetector.
		this.gestureDetector.onTouchEvent(event);

		return true;
	}
}
