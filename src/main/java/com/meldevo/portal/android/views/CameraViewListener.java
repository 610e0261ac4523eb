package com.meldevo.portal.android.views;

/**
 * Told by CameraView when the camera cannot be opened or started.
 */
public interface CameraViewListener {
	void onCameraError(int errorCode);
}
