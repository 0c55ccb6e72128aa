/*
 * Runs every 10 ms on the renderer's Timer thread and moves the renderer's position away from
 * anchorPosition by the distance covered under constant deceleration. It also raises the selection
 * fade. It calls stopAnimation once the planned duration has passed and the fade has reached 1.
 */
package com.welrelia.android.template.carousel;

import java.util.TimerTask;

final class AnimationTask extends TimerTask {
	final CarouselRenderer renderer;

	AnimationTask(CarouselRenderer renderer) {
		this.renderer = renderer;
	}

	public final void run() {
		double now = this.renderer.elapsedSeconds();
		now = now - this.renderer.gestureStartTime;

		if (now >= this.renderer.scrollDuration &&
			this.renderer.animProgress >= 1) {
			this.renderer.stopAnimation();
		} else {
			int itemBound = this.renderer
				.items.size()-1;
			if (now > this.renderer.scrollDuration) {
				now = this.renderer.scrollDuration;
			}
			// Distance at deceleration 10 is |v|·t − 5t²: for v 4.47 at t 0.447 s this is 2 − 1 =
			// 1 item.
			this.renderer.scrollDelta =
				(float) ((Math.abs
				(this.renderer.velocity) * now) - (
					now * (10 * now) / 2)
				);

			if (this.renderer.velocity < 0) {
				this.renderer.scrollDelta =
					-this.renderer.scrollDelta;
			}
			this.renderer.position =
				this.renderer.anchorPosition +
				this.renderer.scrollDelta;

			if (this.renderer.position > itemBound + 1) {
				this.renderer.position = itemBound + 1;
			} else if (this.renderer.position < -1) {
				this.renderer.position = -1;
			}

			if (this.renderer.animProgress < 1) {
				this.renderer.animProgress += 0.06;
			} else {
				this.renderer.animProgress = 1;
			}
		}
	}
}
