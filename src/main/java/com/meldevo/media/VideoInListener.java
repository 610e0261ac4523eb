package com.meldevo.media;

/**
 * Told by the camera source when the camera is ready and when its resolution changes.
 */
public interface VideoInListener
{
	void onCameraReady();

	void onResolutionChanged(int width, int height);

	int getDisplayRotation();
}
