package com.meldevo.media;

/**
 * Told by a video output of the size and readiness of the remote video.
 */
public interface VideoOutListener
{
	void onVideoSize(int width, int height, int rotation);

	void onVideoReady();

	void onFrameReady();

	int getDisplayRotation();
}
