package com.meldevo.oblafen.mmtel;

import com.meldevo.media.VideoIn;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.media.VideoOut;

import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;

/**
 * Carries the engine-side VideoIn/VideoOut of a call behind the SDK handle types, and finds them
 * for a handle given by the UI.
 */
public class VideoWrapper implements VideoInHandle, VideoOut2
{
	public VideoIn videoIn;
	public VideoOut videoOut;

	@Override
	public void onPhoneOrientationChanged(int rotation)
	{
	}

	/**
	 * A wrapper gives its own VideoIn; a camera gives the VideoIn it feeds; otherwise the current
	 * one. A null handle gives null.
	 */
	public static VideoIn getVideoIn(VideoInHandle handle)
	{
		if (handle == null)
			return null;
		if (handle instanceof VideoWrapper)
			return ((VideoWrapper) handle).videoIn;
		if (handle instanceof VideoInCameraImpl
				&& ((VideoInCameraImpl) handle).getVideoInFrameHandler() instanceof VideoIn)
			return (VideoIn) ((VideoInCameraImpl) handle).getVideoInFrameHandler();
		return VideoIn.getCurrentInstance();
	}

	/**
	 * A wrapper gives its own VideoOut, any other handle the current one. A null handle gives
	 * null.
	 */
	public static VideoOut getVideoOut(VideoOut2 handle)
	{
		if (handle == null)
			return null;
		if (handle instanceof VideoWrapper)
			return ((VideoWrapper) handle).videoOut;
		return VideoOut.getCurrentInstance();
	}
}
