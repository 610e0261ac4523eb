package com.meldevo.portal.android.views;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Reports the phone's rotation in degrees, snapped to 0, 90, 180 or 270, each time it changes.
 * The orientation sensor runs between enable() and disable(); rotations are reported only while
 * the listener is active.
 */
public abstract class WindowOrientationListener {

	private final OrientationEventListener sensorListener;
	private boolean active;
	// -1 until the first rotation is reported after enable()
	private int currentRotation = -1;

	public WindowOrientationListener(Context context) {
		sensorListener = new SensorListener(context);
	}

	/**
	 * @param rotation 0, 90, 180 or 270
	 */
	public abstract void onOrientationChanged(int rotation);

	public void enable() {
		currentRotation = -1;
		sensorListener.enable();
	}

	public void disable() {
		sensorListener.disable();
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void release() {
		active = false;
		sensorListener.disable();
	}

	private void onSensorOrientation(int orientation) {
		if (!active || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return;
		}
		// 315..44 gives 0, 45..134 gives 90, and so on.
		int rotation = ((orientation + 45) / 90 % 4) * 90;
		if (rotation != currentRotation) {
			currentRotation = rotation;
			onOrientationChanged(rotation);
		}
	}

	private class SensorListener extends OrientationEventListener {

		SensorListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			onSensorOrientation(orientation);
		}
	}
}
