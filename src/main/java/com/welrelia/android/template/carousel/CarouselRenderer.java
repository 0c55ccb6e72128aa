/*
 * Keeps the list of CarouselItem cards and a fractional position, where 2.0 means item 2 is
 * centred, and draws the cards around it each frame. While a finger is down, UI-thread touch
 * handlers set position directly. On release, a key press or a tap, scrollTo plans a decelerating
 * scroll to a whole item and starts a Timer. That Timer's AnimationTask moves position on its own
 * thread until stopAnimation snaps it and posts CenterTask. onDrawFrame reads the same fields on
 * the GL thread.
 */
package com.welrelia.android.template.carousel;

import android.app.Activity;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.MotionEvent;

import com.welrelia.android.template.menu.xml.model.Item;
import com.welrelia.android.template.menu.xml.model.PurchaseState;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class CarouselRenderer implements GLSurfaceView.Renderer {
	List items = new ArrayList();
	/**
	 * Holds at most one view model, from the constructor; onShow is posted for it once the GL
	 * surface exists.
	 */
	private List initialItems = new ArrayList();
	/**
	 * The card at index i is drawn at offset i − position.
	 */
	double position;
	double anchorPosition;
	/**
	 * In elapsedSeconds units: the start of the running scroll, or during a drag the last 0.2 s
	 * sampling time.
	 */
	double gestureStartTime;
	double scrollDuration;
	/**
	 * Raised by 0.06 per animation tick up to 1 and used as the selected card's tint.
	 */
	float animProgress;
	/**
	 * Signed start speed in items per second, positive toward higher indices.
	 */
	double velocity;
	float scrollDelta = 0;
	private float yOffset;
	private float scale;
	private float dragDelta = 0;
	/**
	 * Whole seconds at construction, subtracted so elapsedSeconds stays small.
	 */
	private long baseTimeSeconds = System.currentTimeMillis() / 1000;
	/**
	 * Index of the card drawn with the selection tint, −1 for none.
	 */
	private int selectedIndex = -1;
	private GL10 gl;
	private int viewWidth;
	private int viewHeight;
	private double aspect;
	private Activity activity;
	private int renderStart;
	private double touchStartX;
	private double lastTouchX;
	private Timer animTimer;

	public CarouselRenderer(Activity activity, ViewListener model) {
		this.activity = activity;
		if (model != null) {
			initialItems.add(model);
		}
	}

	/**
	 * Plans a scroll that ends on a whole item. The speed gives a throw of speed²/20, which picks
	 * the item nearest anchor plus throw, clamped to the list. velocity is then recomputed so
	 * deceleration 10 stops exactly there after |velocity|/10 s. For speed 10 from anchor 3.2 with
	 * at least 9 items: throw 5, target floor(8.7) = 8, distance 4.8, velocity √96 ≈ 9.8, duration
	 * 0.98 s.
	 */
	private void scrollTo(double speed) {
		// A running scroll is snapped and cancelled before the new timer starts.
		if (animTimer != null) {
			stopAnimation();
		}

		double distance = speed * speed / 20;

		if (speed < 0) {
			distance = -distance;
		}

		scrollDelta = (float) distance;

		double targetIndex = (anchorPosition + scrollDelta) + 0.5;
		targetIndex = Math.floor(targetIndex);
		int itemBorder = items.size() - 1;
		if (targetIndex < 0) {
			targetIndex = 0;
		}
		if (targetIndex > itemBorder) {
			targetIndex = itemBorder;
		}

		double targetDist = targetIndex - anchorPosition;
		// Start speed that comes to rest on the target at a deceleration of 10
		velocity = Math.sqrt(Math.abs(targetDist) * 10 * 2);

		if (targetIndex < anchorPosition) {
			velocity = -velocity;
		}

		scrollDuration = Math.abs(velocity / 10);

		gestureStartTime = elapsedSeconds();
		animTimer = new Timer();
		// Ticks every 10 ms on the Timer thread, starting at once.
		animTimer.schedule(new AnimationTask(this), 0, 10);
	}

	/**
	 * Seconds with millisecond precision since baseTimeSeconds.
	 */
	final double elapsedSeconds() {
		return (((double) System.currentTimeMillis()) / 1000) -
			baseTimeSeconds;
	}

	/**
	 * Rounds position to the nearest item and clamps it to 0..size−1. An empty list gives 0, since
	 * the upper clamp to −1 runs first. It then clears velocity and selection, cancels the timer
	 * and posts CenterTask to the UI thread. Without a timer it does nothing.
	 */
	final void stopAnimation() {
		if (animTimer != null) {
			int itemBorder = items.size() - 1;
			position = Math.floor(position + 0.5);
			if (position > itemBorder) {
				position = itemBorder;
			}
			if (position < 0) {
				position = 0;
			}

			animProgress = 1;
			selectedIndex = -1;
			velocity = 0;

			if (animTimer != null) {
				animTimer.cancel();
			}
			animTimer = null;
			activity.runOnUiThread(new CenterTask(this));
		}
	}

	/**
	 * The cast truncates toward zero, so every position from −1 up to just under 0.5 gives 0.
	 */
	final int getCurrentIndex() {
		return (int) (position + 0.5);
	}

	public final void reset() {
		this.items.clear();
		scrollDelta += dragDelta;
		dragDelta = 0;
		position = 0;
	}

	public final void setYOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	/**
	 * A speed of √20 throws exactly one item (20/20), so direction ±1 steps one card from the
	 * current position.
	 */
	public final void fling(int direction) {
		anchorPosition = position;
		scrollTo(Math.sqrt(20) * direction);
	}

	/**
	 * A tap counts when its 20 px box overlaps a centre square whose side is half the view width;
	 * both extents of that square use the width. An accepted tap snaps to the nearest item with
	 * animProgress 0.4, then selects it from a new thread.
	 */
	public final void onTap(int xPos, int yPos) {
		Rect centerRect = new Rect(
			(viewWidth / 2) - (viewWidth / 4),
			(viewHeight / 2) - (viewWidth / 4),
			(viewWidth / 2) + (viewWidth / 4),
			(viewHeight / 2) + (viewWidth / 4)
		);
		if (Rect.intersects(
			new Rect(
				xPos - 10,
				yPos - 10,
				xPos + 10,
				yPos + 10
			),
			centerRect
		)) {
			if (
				getCurrentIndex() < items.size() &&
				items.get(getCurrentIndex()) != null
			) {
				animProgress = 0.4f;
				scrollTo(0);
				new Thread(new SelectTask(this)).start();
			}
		}
	}

	/**
	 * x maps to −1..1 across the view, so a drag over half the width moves one item, and dragging
	 * left raises position.
	 */
	public final void onTouch(MotionEvent event) {
		float x = event.getX();
		double xPos = ((x / viewWidth) * 2) - 1;
		int eventAction = event.getAction();
		double now = elapsedSeconds();

		switch (eventAction) {
			case MotionEvent.ACTION_DOWN:
				// Touching down cancels a scroll without snapping, so the cards stay where the
				// finger caught them.
				if (animTimer != null) {
					animTimer.cancel();
					animTimer = null;
				}
				touchStartX = ((x / viewWidth) * 2) - 1;
				anchorPosition = position;
				gestureStartTime = now;
				lastTouchX = touchStartX;
				selectedIndex = -1;
				break;
			case MotionEvent.ACTION_UP:
				// Release folds the whole drag into the anchor and throws with the finger speed
				// over the last sampling window. That speed is capped at ±10, a throw of at most 5
				// items.
				anchorPosition += (touchStartX - xPos);
				position = anchorPosition;
				double vel = (lastTouchX - xPos) /
					(now - gestureStartTime);
				if (vel > 10) {
					vel = 10;
				}
				if (vel < -10) {
					vel = -10;
				}
				scrollTo(vel);
				break;
			default:
				// Moves follow the finger, clamped to −1..size+1. Every 0.2 s the reference point
				// for the release speed is resampled.
				int itemBound = items.size();
				position = anchorPosition + (touchStartX - xPos);
				if (position > itemBound + 1) {
					position = itemBound + 1;
				}
				if (position < -1) {
					position = -1;
				}
				if ((now - gestureStartTime) > 0.2) {
					gestureStartTime = now;
					lastTouchX = xPos;
				}
				break;
		}
	}

	/**
	 * Free and purchased items go before the first item still to purchase; any other item is
	 * appended at the end.
	 */
	public final void addItem(String name, String label, Item item, ItemListener listener) {
		CarouselItem ci = new CarouselItem(
				name,
				gl,
				activity.getApplicationContext(),
				label,
				item
		);

		if (listener != null) {
			ci.setListener(listener);
		}

		PurchaseState ps = item.getPurchaseState();
		if (ps == PurchaseState.FREE || ps == PurchaseState.PURCHASED) {
			CarouselItem holder;
			for (int i = 0; i < this.items.size(); i++) {
				holder = (CarouselItem) items.get(i);
				if (holder.getItem().getPurchaseState() ==
					PurchaseState.TO_PURCHASE
				) {
					this.items.add(i, ci);
					return;
				}
			}
			this.items.add(ci);
			return;
		}
		this.items.add(ci);
		return;
	}

	/**
	 * Repeats passes that swap each to-purchase item with a free or purchased one right after it,
	 * until a pass makes no swap. Other relative orders are kept.
	 */
	public final void sortByPurchase() {
		boolean done = false;
		CarouselItem holder;

		while (!done) {
			done = true;
			for (int i = 0; i < this.items.size() - 1; i++) {
				PurchaseState ps1 = ((CarouselItem) this.items.get(i))
					.getItem().getPurchaseState();
				PurchaseState ps2 = ((CarouselItem) this.items.get(i+1))
					.getItem().getPurchaseState();

				if (ps1 == PurchaseState.TO_PURCHASE &&
					(ps2 == PurchaseState.FREE ||
					ps2 == PurchaseState.PURCHASED)
				) {
					// These four edits swap i and i+1: [A, B] becomes [A], then [A, A], then [A],
					// then [B, A].
					holder = (CarouselItem) this.items.get(i+1);
					this.items.remove(i+1);
					this.items.add(i+1, this.items.get(i));
					this.items.remove(i);
					this.items.add(i, holder);
					done = false;
				}
			}
		}
	}

	public final void setScale(float scale) {
		this.scale = scale;
	}

	public final CarouselItem getSelectedItem() {
		int index = getCurrentIndex();
		if (index >= 0 && index < this.items.size()) {
			return (CarouselItem) this.items.get(index);
		}
		return null;
	}

	/**
	 * Pins the anchor to the current position, marks the centred card for the tint and posts its
	 * click to the UI thread.
	 */
	public final void selectCurrent() {
		this.anchorPosition = this.position;
		this.selectedIndex = this.getCurrentIndex();
		if (this.getCurrentIndex() < this.items.size()) {
			CarouselItem item = (CarouselItem) this.items.get(
					this.getCurrentIndex()
			);
			activity.runOnUiThread(
				new ClickTask(this, item)
			);
		}
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		int numItems = items.size();

		// The rounded centre index; the fractional field position still gives each card its
		// offset.
		int centerIndex = getCurrentIndex();

		// Up to six cards are drawn on each side. The left run goes toward the centre and the
		// right run from its far end back, so the centre card is drawn last. With depth testing
		// off, later cards cover earlier ones.
		renderStart = centerIndex - 6;
		if (renderStart < 0) {
			renderStart = 0;
		}

		if (renderStart <= numItems-1) {
			for (int i = renderStart; i < centerIndex && i < numItems; i++) {
				try {
					((CarouselItem) items.get(i)).draw(
						i - this.position,
						yOffset,
						scale,
						(selectedIndex == i),
						animProgress
					);
				} catch (Exception ie) {
					// a failing item is skipped for this frame
				}
			}
		}

		int renderEnd = centerIndex + 6;
		if (renderEnd >= numItems) {
			renderEnd = numItems - 1;
		}

		if (renderEnd >= 0) {
			for (
				int i = renderEnd;
				i >= centerIndex && i >= 0;
				i--
			) {
				try {
					((CarouselItem) items.get(i)).draw(
						i - this.position,
						yOffset,
						scale,
						(selectedIndex == i),
						animProgress
					);
				} catch (Exception ie) {
					// a failing item is skipped for this frame
				}
			}
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl,
	int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		GLU.gluPerspective(gl, 45.0f,
			((float)width) / (height == 0 ? 1 : height),
			0.1f, 100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		viewHeight = height;
		viewWidth = width;
		aspect = ((double) viewWidth) / viewHeight;

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,
			GL10.GL_ONE_MINUS_SRC_ALPHA);
		//Set the viewport
		gl.glViewport(0, 0, viewWidth, viewHeight);

		// Depth testing is off, so draw order alone decides overlap; blending by source alpha lets
		// the reflections show through.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		//Projection matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The projection ends as identity scaled in y by width/height, so one unit spans the same
		// pixels on both axes; 800×480 gives 1.67.
		gl.glScalef(1.0f, (float)aspect, 1.0f);

		//Reset to model view
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public final void onSurfaceCreated(GL10 gl,
	EGLConfig config) {
		// gl is kept for cards created later, and onShow for the initial model is posted to the UI
		// thread.
		this.gl = gl;
		ViewListener model;
		for (Object o : initialItems) {
			model = (ViewListener) o;
			activity.runOnUiThread(
				new ItemInitTask(this, model)
			);
		}
	}
}
