package com.meldevo.media;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 1.0 video output (CameraSwitcher.VIDEO_OUT_IMPL_OPEN_GL_10): each RGB 565 frame is
 * loaded into the corner of a square power-of-two texture and drawn as two triangles whose
 * corners the RotationCalculator turns. Only one instance is live at a time.
 */
public class VideoOutCameraGLImpl implements VideoInFrameHandler, VideoOutRender {
    private static final String TAG = "VideoOutCameraGLImpl";
    private static VideoOutCameraGLImpl mStatic = null;

    private final RotationCalculator calculator = new RotationCalculator();
    private WeakReference<VideoOutListener> listenerWeakRef;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mTextureSize;
    private int textureId;
    private int loadedTextureSize;
    private ByteBuffer dataBuffer;
    private boolean frameEnqueued;
    private boolean isFirstFrameRead;
    private boolean isRequestRotation = true;
    private final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer texCoordBuffer = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public VideoOutCameraGLImpl() {
        android.util.Log.i(TAG, " VideoOutCameraGLImpl() called: " + this);
        if (mStatic != null) {
            mStatic.detachSurface();
            mStatic.release();
        }
        mStatic = this;
    }

    public static VideoOutCameraGLImpl getCurrentInstance() {
        return mStatic;
    }

    public synchronized void setListener(VideoOutListener listener) {
        listenerWeakRef = new WeakReference<>(listener);
        if (mVideoHeight != 0 && mVideoWidth != 0) {
            listener.onVideoSize(mVideoWidth, mVideoHeight, 0);
        }
        calculator.setDisplayRotation(listener.getDisplayRotation());
    }

    private VideoOutListener getListener() {
        return listenerWeakRef != null ? listenerWeakRef.get() : null;
    }

    @Override
    public void attachSurface(Object surface) {
    }

    @Override
    public void detachSurface() {
        listenerWeakRef = null;
    }

    @Override
    public boolean isVideoReady() {
        return isFirstFrameRead;
    }

    @Override
    public synchronized void init(int length, int w, int h, String format) {
        calculator.setAcceptVideoDimens(h, w);
        mVideoWidth = Math.abs(w);
        mVideoHeight = Math.abs(h);
        int max = Math.max(mVideoWidth, mVideoHeight);
        int size = 64;
        while (size < max) {
            size *= 2;
        }
        mTextureSize = size;
        calculator.setBackgroundDimens(size, size);
        isRequestRotation = true;
    }

    @Override
    public void onPhoneOrientationChanged(int activityRotation) {
        if (activityRotation != calculator.getCurrentPhoneAngle()) {
            calculator.setCurrentPhoneAngle(activityRotation);
        }
    }

    @Override
    public boolean onVideoFrame(byte[] frame, boolean keyFrame, int frameRotation, int timestampMs) {
        synchronized (this) {
            if (frameRotation != calculator.getRotationAngle()) {
                calculator.setRotation(frameRotation);
                isRequestRotation = true;
            } else if (calculator.readPhoneAngleChangedQueue()) {
                isRequestRotation = true;
            }
            if (dataBuffer == null || dataBuffer.array() != frame) {
                dataBuffer = ByteBuffer.wrap(frame);
            }
            frameEnqueued = true;
        }
        VideoOutListener listener = getListener();
        if (listener != null) {
            listener.onFrameReady();
            if (!isFirstFrameRead) {
                listener.onVideoSize(calculator.getIntentVideoWidth(), calculator.getIntentVideoHeight(), 0);
                listener.onVideoReady();
            }
        }
        isFirstFrameRead = true;
        return true;
    }

    @Override
    public void release() {
        android.util.Log.d(TAG, "release");
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        textureId = textures[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glClearColor(0f, 0f, 0f, 1f);
        loadedTextureSize = 0;
        isRequestRotation = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        calculator.setViewDimens(height, width);
        isRequestRotation = true;
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        if (dataBuffer == null || mTextureSize == 0) {
            return;
        }
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        if (loadedTextureSize != mTextureSize) {
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, mTextureSize, mTextureSize, 0,
                    GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, null);
            loadedTextureSize = mTextureSize;
        }
        if (frameEnqueued) {
            dataBuffer.position(0);
            gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, mVideoWidth, mVideoHeight,
                    GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5, dataBuffer);
            frameEnqueued = false;
        }
        if (isRequestRotation) {
            buildTriangles();
            isRequestRotation = false;
        }
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        vertexBuffer.position(0);
        texCoordBuffer.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /**
     * The corners (bottom left, bottom right, top right, top left) shifted by the rotation, split
     * into the triangles (0,1,2) and (2,3,0); the texture keeps the video's upright corners.
     */
    private void buildTriangles() {
        RotationCalculator.Vertext[] corners = new RotationCalculator.Vertext[] {
                new RotationCalculator.Vertext(-1, -1), new RotationCalculator.Vertext(1, -1),
                new RotationCalculator.Vertext(1, 1), new RotationCalculator.Vertext(-1, 1) };
        float[] positions = calculator.getGL10VerTextPostion(corners);
        float u = (float) mVideoWidth / mTextureSize;
        float v = (float) mVideoHeight / mTextureSize;
        float[] texCoords = new float[] { 0, v, u, v, u, 0, u, 0, 0, 0, 0, v };
        vertexBuffer.position(0);
        vertexBuffer.put(positions);
        texCoordBuffer.position(0);
        texCoordBuffer.put(texCoords);
    }
}
