/*
 * Receives frames from native code through the private onBuffer callbacks and copies each into a
 * reused Java array passed to a VideoInFrameHandler. A change in width or height reallocates the
 * array at the buffer's capacity and re-initialises the handler. setVideoFrameHandler zeroes the
 * stored size so the next frame initialises the new handler.
 */
package com.meldevo.media;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoOut
{
	private static final String TAG = "VideoOut";

	private static VideoOut mStatic;

	private int mWidth = 0;
	private int mHeight = 0;
	private VideoInFrameHandler frameHandler;
	private byte[] frame;
	
	public VideoOut()
	{
		mStatic = this;
	}

	/**
	 * With cascadeCall false, the static instance is left unchanged.
	 */
	public VideoOut(boolean cascadeCall)
	{
		if (cascadeCall)
			mStatic = this;
	}

	public static VideoOut getCurrentInstance()
    {
		return mStatic;
    }
	
	synchronized public void setVideoFrameHandler(VideoInFrameHandler  handler)
	{
		this.frameHandler = handler;
		this.mWidth = 0;
		this.mHeight = 0;
	}

	private long attachNativePtr()
	{
    	Log.d(TAG, "attachNativePtr");
		return this.attach(getClass());
	}
	   
	private void detachNativePtr(long nativePtr)
	{
		Log.d(TAG, "detachNativePtr: native_ptr=" + nativePtr);
		detach(nativePtr);
	}

    synchronized public void detachSurface()
    {
    	Log.d(TAG, "detachSurface called");
		mStatic = null;
		if (frameHandler != null)
		{
			frameHandler.release();
			frameHandler = null;
		}
		frame = null;
    }
	
	/**
	 * Zero-size frames are dropped. The copy always reads the whole buffer capacity from position
	 * 0. Rotation -1 marks an unrotated frame, sent with facing 0. When the handler returns false
	 * it is released. Any throw is logged and swallowed.
	 */
	private synchronized void onBuffer(
			Buffer buffer, 
			int mWidth, int mHeight, 
			int rotation, int rotaionInfo,
			int facingInfo
			)
	{
		if (mWidth == 0 || mHeight == 0)
			return;

		try
		{	
			ByteBuffer lBuffer = (ByteBuffer) buffer;
			int dataSize = lBuffer.capacity();
				
			if ( (mWidth != this.mWidth) ||
				 (mHeight != this.mHeight) )
			{
				Log.d(TAG, "onBuffer: resolution changed: " + mWidth + "x" + mHeight +
					", length=" + dataSize);
				this.mWidth = mWidth;
				this.mHeight = mHeight;
				this.frame = new byte[dataSize];

				if (this.frameHandler != null)
				{
                    frameHandler.init(dataSize, mWidth, mHeight, "");
				}
			}

			if (this.frameHandler != null && this.frame != null)
			{
				buffer.position(0);
				lBuffer.get(this.frame, 0, dataSize);
        		boolean ret;

                if (rotation == -1) {
                    ret = this.frameHandler.onVideoFrame(
                    		this.frame,
                    	    false,
                    	    -1,
                    	    0);
                } else {
                    ret = this.frameHandler.onVideoFrame(
                    		this.frame,
                    		true,
                    		rotation,
                    		facingInfo);
                }
				if (!ret)
				{
					Log.d(TAG, "onBuffer: failed to signal onVideoFrame, releasing!");
                    this.frameHandler.release();
				}
			}
       	}
    	catch (Throwable e)
    	{
    		Log.d(TAG, "onBuffer: exception");
    		e.printStackTrace();
    	}

		return;
	}

	/**
	 * A negative height is made positive, for example -480 becomes 480. The frame is then
	 * forwarded as unrotated.
	 */
	private synchronized void onBuffer(Buffer buffer, int width, int height)
	{
		try
		{
            // the height may arrive negative
            if (height < 0) {
                height *= -1;
            }
            onBuffer(buffer, width, height, -1, 0, 0);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		return;
	}

    private native long attach(Class cls);
    private static native void detach(long nativePtr);
}
