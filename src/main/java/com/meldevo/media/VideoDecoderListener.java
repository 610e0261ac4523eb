package com.meldevo.media;

/**
 * Told once by VideoDecoder after the first decoded frame.
 */
public interface VideoDecoderListener
{
	void onVideoPlaybackReady();
}
