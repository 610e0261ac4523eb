package com.meldevo.media;

/**
 * Receives video frames: init once per frame size, then each frame, then release.
 */
public interface VideoInFrameHandler
{
	void init(int length, int width, int height, String format);

	boolean onVideoFrame(byte[] frame, boolean flag, int rotation, int info);

	void release();
}
