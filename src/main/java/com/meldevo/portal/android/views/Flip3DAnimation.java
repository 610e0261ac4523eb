package com.meldevo.portal.android.views;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * An animation that rotates the view on the Y axis between two specified
 * angles.
 */
public class Flip3DAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private Camera camera;

	/**
	 * Creates a new 3D rotation on the Y axis. The rotation is defined by its
	 * start angle and its end angle. Both angles are in degrees. The rotation
	 * is performed around a center point on the 2D space, definied by a pair of
	 * X and Y coordinates, called centerX and centerY.
	 * 
	 * @param fromDegrees
	 *            the start angle of the 3D rotation
	 * @param toDegrees
	 *            the end angle of the 3D rotation
	 * @param centerX
	 *            the X center of the 3D rotation
	 * @param centerY
	 *            the Y center of the 3D rotation
	 */
	public Flip3DAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, so applyTransformation relies on initialize having run
		// first.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		final float fromDegrees = this.fromDegrees;
		// For 90 to 0 at interpolatedTime 0.5 this gives 45 degrees.
		float degrees = fromDegrees
				+ ((toDegrees - fromDegrees) * interpolatedTime);
		final float centerX = this.centerX;
		final float centerY = this.centerY;
		final Camera camera = this.camera;

		final Matrix matrix = transformation.getMatrix();

		// save/restore keeps rotations from accumulating across frames.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Moves the pivot to (centerX, centerY): the shift to the origin is applied before the
		// rotation and the shift back after.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	/**
	 * On animation end, swaps which view is visible and rotates the newly shown one from ±90 to 0
	 * degrees.
	 */
	public static final class DisplayNextView implements Animation.AnimationListener {
		LinearLayout fromView;
		LinearLayout toView;
		private boolean forward;

		/**
		 * forward shows toView in place of fromView; otherwise fromView comes back.
		 */
		public DisplayNextView(boolean forward, LinearLayout fromView,
				LinearLayout toView) {
			this.forward = forward;
			this.fromView = fromView;
			this.toView = toView;
		}

		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {

			// Posted so the swap runs after this callback returns.
			fromView.post(new SwapViews(forward, fromView, toView));

		}

		public void onAnimationRepeat(Animation animation) {
		}

		public final class SwapViews implements Runnable {
			private final boolean showNext;
			LinearLayout fromView;
			LinearLayout toView;

			public SwapViews(boolean showNext, LinearLayout fromView,
					LinearLayout toView) {
				super();
				this.showNext = showNext;
				this.fromView = fromView;
				this.toView = toView;

			}

			public void run() {
				// The pivot comes from fromView's size even when toView is the one rotated.
				final float centerX = fromView.getWidth() / 2.0f;
				final float centerY = fromView.getHeight() / 2.0f;
				Flip3DAnimation rotation = null;
				if (showNext) {
					fromView.setVisibility(View.GONE);
					toView.setVisibility(View.VISIBLE);
					toView.requestFocus();

					rotation = new Flip3DAnimation(90, 0, centerX, centerY);
				} else {
					toView.setVisibility(View.GONE);
					fromView.setVisibility(View.VISIBLE);
					fromView.requestFocus();

					rotation = new Flip3DAnimation(-90, 0, centerX, centerY);
				}

				rotation.setDuration(500);
				// fillAfter keeps the final 0-degree state after the animation ends.
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());

				if (showNext) {
					toView.startAnimation(rotation);
				} else {
					fromView.startAnimation(rotation);
				}
			}
		}
	}
}
