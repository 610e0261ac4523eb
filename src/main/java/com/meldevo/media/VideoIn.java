package com.meldevo.media;

/**
 * Outgoing video: takes the frames of a camera source (it is the camera's frame handler) and
 * keeps the latest one for the native encoder, which reads it through getFrame. The twin of
 * VideoOut, which carries decoded frames the other way.
 */
public class VideoIn implements VideoInFrameHandler
{
	private static VideoIn mStatic;

	private int mWidth;
	private int mHeight;
	private String mFormat;
	private int mRotation;
	private int mFacing;
	private byte[] frame;
	private long frameCount;
	private volatile VideoRecorderImpl recorder;

	public VideoIn()
	{
		mStatic = this;
	}

	public static VideoIn getCurrentInstance()
	{
		return mStatic;
	}

	/**
	 * Releases the current VideoIn, if there is one.
	 */
	public static void releaseCurrentInstance()
	{
		VideoIn current = mStatic;
		if (current != null)
			current.release();
	}

	@Override
	public synchronized void init(int length, int width, int height, String format)
	{
		this.mWidth = width;
		this.mHeight = height;
		this.mFormat = format;
		this.frame = new byte[length];
	}

	@Override
	public synchronized boolean onVideoFrame(byte[] data, boolean hasRotation, int rotation, int facing)
	{
		if (data == null || frame == null)
			return false;
		System.arraycopy(data, 0, frame, 0, Math.min(data.length, frame.length));
		this.mRotation = hasRotation ? rotation : -1;
		this.mFacing = facing;
		frameCount++;
		VideoRecorderImpl r = recorder;
		if (r != null)
			r.onFrame(data, mWidth, mHeight);
		return true;
	}

	@Override
	public synchronized void release()
	{
		frame = null;
		if (mStatic == this)
			mStatic = null;
	}

	/**
	 * A recorder that also gets every frame (null for none).
	 */
	public void setRecorder(VideoRecorderImpl recorder)
	{
		this.recorder = recorder;
	}

	/**
	 * The latest frame, or null before the first init or after release.
	 */
	public synchronized byte[] getFrame()
	{
		return frame;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public String getFormat()
	{
		return mFormat;
	}

	public int getRotation()
	{
		return mRotation;
	}

	public int getFacing()
	{
		return mFacing;
	}

	public synchronized long getFrameCount()
	{
		return frameCount;
	}
}
