/*
 * Draws camera frames in software onto a SurfaceHolder canvas. init creates an RGB_565 bitmap
 * sized to the video. onVideoFrame copies each frame's bytes into that bitmap and draws it through
 * the current matrix and paint. attachSurface configures the paint and stores the holder, while
 * detachSurface drops the holder and clears the static instance. The listener is told the size on
 * init, on setListener and on each rotation change, and told the video is ready on the first drawn
 * frame. init must precede frames, because the bitmap is created there.
 */
package com.meldevo.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

import oblafen.media.VideoOut2;

public class VideoOutCameraImpl implements VideoInFrameHandler, VideoOut2 {
    private static final boolean DISPLAY_FPS = false;
    private static final String TAG = "CamOut";
    private int fCount = 0;
    private String fpsText = "?";
    private static VideoOutCameraImpl mStatic = null;
    /**
     * Filtering reaches the paint only in attachSurface, so a change takes effect at the next
     * attach.
     */
    private boolean enableBitmapFiltering = false;
    private static final boolean USE_BITMAP_FILTERING_DEFAULT_VALUE = false;

    private static final boolean SCALING_ENABLED = true;
    private static final boolean USE_ANTI_ALIAS = true;

    private int mRotation;
    private int mIsFrontCamera;
    /**
     * The height may be negative; its magnitude is used for the bitmap and for size reports.
     */
    private int mWidth, mHeight;
    /**
     * This is cleared only by a frame that arrives while a surface is attached; isVideoReady
     * returns its negation.
     */
    private boolean isFirstFrame = true;
    private SurfaceHolder mHolder;
    private ByteBuffer buf;
    private Bitmap bitmap = null;
    private Matrix matrix = null;
    private final Paint paint;

    private VideoOutListener listener;

    private long frameTs;
    private long deltaT;
    private long fps;


    public VideoOutCameraImpl() {
        // Each new instance replaces the static one; detachSurface clears it while it is still
        // this instance, after which onVideoFrame reports failure.
        mStatic = this;
        matrix = new Matrix();
        paint = new Paint();
    }

    public static VideoOutCameraImpl getCurrentInstance() {
        return mStatic;
    }

    public void setBitmapFiltering(final boolean enable) {
        enableBitmapFiltering = enable;
    }

    public synchronized void attachSurface(SurfaceHolder sh) {
        android.util.Log.d(TAG, "attachSurface: enableBitmapFiltering=" + enableBitmapFiltering);
        paint.setAntiAlias(USE_ANTI_ALIAS);
        paint.setFilterBitmap(enableBitmapFiltering);
        paint.setTextSize(60);
        mHolder = sh;
    }

    public synchronized void detachSurface() {
        android.util.Log.d(TAG, "detachSurface called");
        mHolder = null;
        // The static instance is cleared only if it is still this object, so detaching an older
        // instance leaves a newer one current.
        if (mStatic == this) {
            mStatic = null;
        }
    }

    public synchronized void setMatrix(Matrix m) {
        matrix = m;
    }

    public synchronized void setListener(VideoOutListener listener) {
        this.listener = listener;
        if (listener != null && this.mWidth != 0 && this.mHeight != 0) {
            // A height of -480, for example, is reported as 480.
            listener.onVideoSize(this.mWidth, (this.mHeight < 0) ? (-this.mHeight) : this.mHeight, this.mRotation);
        }
    }

    @Override
    public void init(int rotation, int width, int height, String format) {
        this.mWidth = width;
        this.mHeight = height;
        // Both fields are set first because recreateBitmap reads them.
        this.recreateBitmap();
    }

    public boolean isVideoReady() {
        return !isFirstFrame;
    }

    @Override
    public synchronized boolean onVideoFrame(byte[] frame, boolean keyFrame, int frameRotation, int timestampMs) {
        // Once the static instance is cleared, frames are refused. Without a surface they are
        // dropped but still reported as handled.
        if (mStatic == null) {
            return false;
        }
        if (mHolder == null) {
            return true;
        }
        android.util.Log.d(TAG, "onVideoFrame: rotation=" + frameRotation);
        // mRotation starts at 0, so the first frame with a nonzero rotation also triggers a size
        // report.
        if (frameRotation != this.mRotation) {
            this.mRotation = frameRotation;
            if (this.listener != null) {
                this.listener.onVideoSize(this.mWidth, Math.abs(this.mHeight), this.mRotation);
            }
        }
        if (isFirstFrame) {
            isFirstFrame = false;
            if (listener != null) {
                try {
                    listener.onVideoReady();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        // The frame array is wrapped, not copied, and is only rewrapped when the array changes;
        // the position is reset each time so the whole array is read.
        if (this.buf == null || this.buf.array() != frame) {

            if (this.buf != null)
                android.util.Log.d(TAG, "onVideoFrame: wrapping buffer (old capacity " + buf.capacity() + ", length " + frame.length);
            else
                android.util.Log.d(TAG, "onVideoFrame: wrapping buffer, length " + frame.length);
            buf = ByteBuffer.wrap(frame);
            android.util.Log.d(TAG, "onVideoFrame buf= " + buf.remaining());
        }
        // The frame must hold at least width × height × 2 bytes for RGB_565; a 640x480 frame, for
        // example, needs 614400 bytes.
        buf.position(0);

        bitmap.copyPixelsFromBuffer(buf);
        final Canvas canvas = mHolder.lockCanvas(null);
        // lockCanvas can return null when the surface is unavailable; the frame is then skipped
        // but reported as handled.
        if (canvas == null) {
            return true;
        }
        canvas.drawBitmap(this.bitmap, this.matrix, paint);
        // Posting releases the canvas so the next frame can lock it again.
        mHolder.unlockCanvasAndPost(canvas);
        return true;
    }

    private void recreateBitmap() {
        android.util.Log.d(TAG, "recreateBitmap width=" + this.mWidth + ", height=" + mHeight);
        int realHeight = this.mHeight < 0 ? (-this.mHeight) : (this.mHeight);
        bitmap = Bitmap.createBitmap(this.mWidth, realHeight, Bitmap.Config.RGB_565);
        // The row bytes are widened to long before multiplying, so the logged size cannot overflow
        // int.
        android.util.Log.d(TAG, " recreateBitmap : pixelSize , " + ((long) bitmap.getRowBytes()) * bitmap.getHeight() + " height: " + realHeight + " width " + this.mWidth);
        if (listener != null) {
            listener.onVideoSize(this.mWidth, realHeight, this.mRotation);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void onPhoneOrientationChanged(int activityRotation) {
    }
}
