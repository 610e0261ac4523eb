/*
 * A GLSurfaceView renderer that takes camera frames from a producer thread and hands them to the
 * drawing code it inherits, which renders on the GL thread. Only one instance is current at a
 * time: constructing a new one detaches and releases the previous one. onVideoFrame works in two
 * phases. Under frameLock it checks for size or rotation changes, flags a background redraw or
 * rotation, and publishes the frame buffer. After unlocking it notifies the listener. init must
 * run before frames arrive, because it sets the video and background dimensions that later steps
 * compare and draw with.
 */
package com.meldevo.media;

import android.opengl.GLSurfaceView;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import oblafen.device.DeviceSupport;

public class VideoOutCameraGL20Impl extends VideoOutCameraGL20Render implements GLSurfaceView.Renderer, VideoInFrameHandler, VideoOutRender {
    private static final String TAG = "VideoOutCameraGL20Impl";
    /**
     * The most recently constructed instance, which getCurrentInstance returns.
     */
    private static VideoOutCameraGL20Impl mStatic = null;
    /**
     * A weak reference, so the renderer does not keep the listener alive; getListener yields null
     * once the listener has been collected or after detachSurface.
     */
    private WeakReference<VideoOutListener> listenerWeakRef;
    private final VideoFrameCountStatistics frameCounter;
    private boolean isFirstFrameRead = false;
    private int drawBackgroundCounts;
    /**
     * These hold the previous frame's rotation and size for the next frame's change check; they
     * start at 0, so a first frame with a nonzero size always counts as a change.
     */
    private int lastRotation;
    private int lastWidth;
    private int lastHeight;

    public VideoOutCameraGL20Impl() {
        frameCounter = new VideoFrameCountStatistics(this, "video_out_count");
        android.util.Log.i(TAG, " VideoOutCameraGLImpl() called: " + this);
        // The previous instance loses its listener and has its counter reset before this one
        // becomes current.
        if (mStatic != null) {
            mStatic.detachSurface();
            mStatic.release();
        }
        mStatic = this;
    }

    public static VideoOutCameraGL20Impl getCurrentInstance() {
        android.util.Log.i(TAG, " getCurrentInstance() called, " + mStatic);
        return mStatic;
    }

    public synchronized void setListener(VideoOutListener listener) {
        listenerWeakRef = new WeakReference<>(listener);
        // The size is reported at once only if init has already set both dimensions; rotation is
        // passed as 0.
        if (mVideoHeight != 0 && mVideoWidth != 0) {
            listener.onVideoSize(mVideoWidth, mVideoHeight, 0);
        }
        // The listener must not be null, because it is dereferenced here without a check.
        calculator.setDisplayRotation(listener.getDisplayRotation());
    }

    private VideoOutListener getListener() {
        if (listenerWeakRef != null) {
            return listenerWeakRef.get();
        }
        return null;
    }

    @Override
    public void detachSurface() {
        android.util.Log.i(TAG, " VideoOutCameraGLImpl() detachSurface: listener=" + getListener());
        frameCounter.reset();
        listenerWeakRef = null;
        android.util.Log.i(TAG, " VideoOutCameraGLImpl() detachSurface: done: listener=" + getListener());
    }

    @Override
    public void attachSurface(Object surface) {
    }

    @Override
    public void init(int rotation, int w, int h, String format) {
        // The calculator receives height before width, the reverse of this method's own parameter
        // order.
        calculator.setAcceptVideoDimens(h, w);
        // Negative dimensions are stored as their magnitude.
        mVideoHeight = Math.abs(h);
        mVideoWidth = Math.abs(w);
        // The background is a square whose side is a power of two, so both fields hold that side;
        // for example, a 640x480 video gives 1024.
        mWidth = getMinBackgroundWindowSize( mVideoWidth, mVideoHeight);
        mHeight = mWidth; //larger one only.
        setGravity();
    }

    // Smallest power of two (at least 64) that is not below the larger dimension.
    private static int getMinBackgroundWindowSize(int w,int h){
        // Tracing 640x480: the larger side is 640; 64, 128, 256 and 512 are all below 640, so the
        // loop stops at 1024. Any side of 64 or less returns 64.
        int min = w > h ? w : h;
        int pow = 6;
        int nextVal;
        do {
            nextVal = (int) Math.pow(2, pow++);
        } while (min > nextVal);
        return nextVal;
    }

    @Override
    public void onPhoneOrientationChanged(int activityRotation) {
        android.util.Log.d(TAG, " onPhoneOrientationChanged: activityRotation=" + activityRotation + ", currentPhoneAngle=" + calculator.getCurrentPhoneAngle());
        // The calculator is updated only when the angle actually differs.
        if (activityRotation != calculator.getCurrentPhoneAngle()) {
            calculator.setCurrentPhoneAngle(activityRotation);
        }
    }

    @Override
    public boolean onVideoFrame(byte[] frame, boolean keyFrame, int frameRotation, int timestampMs) {
        frameCounter.onVideoFrame();
        try {
            // Trying the lock first lets contention be logged before this thread blocks.
            if (!frameLock.tryLock()) {
                android.util.Log.i(TAG, " onVideoFrame : lock is held, will block");
                frameLock.lock();
            }
            // A background redraw is forced when the size or the frame rotation differs from the
            // previous frame.
            if (mVideoWidth != lastWidth || mVideoHeight != lastHeight || frameRotation != lastRotation) {
                forceDrawBg();
            }
            // A rotation is requested when the size changes or the frame rotation differs from the
            // calculator's angle; otherwise a queued phone-angle change can still request one.
            if (mVideoWidth != lastWidth || mVideoHeight != lastHeight || frameRotation != calculator.getRotationAngle()) {
                android.util.Log.i(TAG, " onVideoFrame : video rotation changed: " + frameRotation + " old rotation : " + calculator.getRotationAngle());
                calculator.setRotation(frameRotation);
                isRequestRotation = true;
            } else if (calculator.readPhoneAngleChangedQueue()) {
                isRequestRotation = true;
            }
            // The frame array is wrapped, not copied, so the caller's array is what gets drawn; it
            // is only rewrapped when the caller passes a different array.
            if (dataBuffer == null || dataBuffer.array() != frame) {
                dataBuffer = ByteBuffer.wrap(frame);
            }
            // The flag is set while the lock is still held, so it changes together with
            // dataBuffer.
            frameEnqueued = true;
        } finally {
            frameLock.unlock();
        }
        // Listener callbacks run after the lock is released, so they never hold frameLock.
        VideoOutListener listener = getListener();
        if (listener != null) {
            listener.onFrameReady();
        }
        // The flag is set even when no listener exists, so a listener attached later never
        // receives the size and ready calls made here. Exceptions from each callback are caught so
        // the frame is still accepted.
        if (!isFirstFrameRead) {
            isFirstFrameRead = true;
            if (listener != null) {
                try {
                    listener.onVideoSize(calculator.getIntentVideoWidth(), calculator.getIntentVideoHeight(), 0);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                try {
                    listener.onVideoReady();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        // These are recorded after the frame is handled so the next frame compares against them.
        lastRotation = frameRotation;
        lastWidth = mVideoWidth;
        lastHeight = mVideoHeight;
        return true;
    }

    @Override
    public boolean isVideoReady() {
        return true;
    }
    @Override
    public void release() {
        android.util.Log.d(TAG, "release");
        frameCounter.reset();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        onDrawGL20Frame();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The screen size goes to the calculator with height first and is then passed on to the
        // inherited surface handling.
        this.mScreenHeight = height;
        this.mScreenWidth = width;
        calculator.setViewDimens(mScreenHeight, mScreenWidth);
        onSurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        onSurfaceCreated();
    }

    public boolean isFullscreenOn() {
        return isUsingCroppingCenter;
    }

    public void setFullscreen(boolean enable) {
        android.util.Log.d(TAG, " setFullscreen: " + enable);
        isUsingCroppingCenter = enable;
        // Requesting a rotation makes the next frame recompute the layout for the new cropping
        // mode.
        isRequestRotation = true;

        // With cropping on, the background is cleared every time only when the device property is
        // supported; with cropping off, it is always cleared.
        if (isUsingCroppingCenter) {
            clearBgEveryTime = DeviceSupport.isVoLTEPropertySupported();
        } else {
            clearBgEveryTime = true;
        }
    }

}
