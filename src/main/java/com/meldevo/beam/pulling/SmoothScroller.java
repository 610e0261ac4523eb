package com.meldevo.beam.pulling;

import android.os.Handler;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Animates the pull view's scroll from fromY to toY over 240 ms by reposting itself on the
 * handler.
 */
final class SmoothScroller implements Runnable {


	final PullToRefreshBase pullView;
	private static final int ANIMATION_DURATION_MS = 240;
	/**
	 * Delay between frames in ms: integer 1000 / 60 = 16, roughly 60 frames per second.
	 */
	private static final int ANIMATION_FPS = 1000 / 60;

	private final Interpolator interpolator;
	private int lastPosition = -1;
	private final int fromY;
	private final int toY;
	private final Handler handler;

	private boolean running;
	private long startTime = -1;

	public SmoothScroller(final PullToRefreshBase pullView,
						  final Handler handler,
						  final int fromY, final int toY) {
		this.pullView = pullView;
		this.running = true;
		this.handler = handler;
		this.fromY = fromY;
		this.toY = toY;
		this.interpolator = new DecelerateInterpolator();
	}

	@Override
	public void run() {

		/**
		 * Only set startTime if this is the first time we're starting,
		 * else actually calculate the Y delta
		 */
		if (startTime == -1) {
			startTime = System.currentTimeMillis();
		} else {

			/**
			 * Elapsed time scaled to the range 0..1000
			 */
			long normalizedTime = (1000 * (System.currentTimeMillis() - startTime)) / ANIMATION_DURATION_MS;
			// Clamped to 0..1000. At 1000 the interpolation is 1, so lastPosition becomes exactly
			// toY and the loop ends. Example: from 0 to -100 at 120 ms gives 500, decelerated to
			// 0.75, so the position is -75.
			normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

			final int deltaY = Math.round((fromY - toY)
					* interpolator.getInterpolation(normalizedTime / 1000f));
			this.lastPosition = fromY - deltaY;
			pullView.scrollToOffset(lastPosition);
		}

		/**
		 * If we're not at the target Y, keep going...
		 */
		if (running && (toY != lastPosition)) {
			handler.postDelayed(this, ANIMATION_FPS);
		}
	}

	/**
	 * Clears the flag and any pending post, so neither a queued run nor one in progress posts
	 * again.
	 */
	public void stop() {
		this.running = false;
		this.handler.removeCallbacks(this);
	}
}
