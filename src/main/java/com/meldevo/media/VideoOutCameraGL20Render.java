package com.meldevo.media;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * OpenGL ES 2.0 drawing of the remote video: each RGB 565 frame (mVideoWidth x mVideoHeight) is
 * loaded into the corner of a square power-of-two texture (mWidth x mHeight) and drawn as one
 * quad, fitted into the view (or filling it, cropped, with isUsingCroppingCenter) and turned by
 * the RotationCalculator. Frames are handed over in dataBuffer under frameLock.
 */
public abstract class VideoOutCameraGL20Render {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";

    /** Stride of one vertex: x, y, z, u, v. */
    private static final int VERTEX_STRIDE = 5;

    /** Whether a new output starts filling its view (cropped); set from resources at start. */
    public static boolean IS_FULLSCREEN_DEFAULT = false;

    protected final RotationCalculator calculator = new RotationCalculator();
    protected final ReentrantLock frameLock = new ReentrantLock();

    protected int mVideoWidth;
    protected int mVideoHeight;
    /** The texture (background window) size, a power of two that holds the video. */
    protected int mWidth;
    protected int mHeight;
    protected int mScreenWidth;
    protected int mScreenHeight;

    protected ByteBuffer dataBuffer;
    protected boolean frameEnqueued;
    protected boolean isRequestRotation;
    protected boolean isUsingCroppingCenter = IS_FULLSCREEN_DEFAULT;
    protected boolean clearBgEveryTime = true;

    private boolean drawBgRequested = true;
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int textureId;
    private int textureWidth;
    private int textureHeight;
    private final float[] vertices = new float[4 * VERTEX_STRIDE];
    private FloatBuffer vertexBuffer;

    /**
     * Tells the calculator the size of the background window; the quad is rebuilt on the next
     * frame.
     */
    protected void setGravity() {
        calculator.setBackgroundDimens(mWidth, mHeight);
        isRequestRotation = true;
        forceDrawBg();
    }

    /**
     * The next frame clears the whole view first.
     */
    protected void forceDrawBg() {
        drawBgRequested = true;
    }

    protected void onSurfaceCreated() {
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        textureWidth = 0;
        textureHeight = 0;

        GLES20.glClearColor(0f, 0f, 0f, 1f);
        isRequestRotation = true;
        forceDrawBg();
    }

    protected void onSurfaceChanged(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        isRequestRotation = true;
        forceDrawBg();
    }

    protected void onDrawGL20Frame() {
        frameLock.lock();
        try {
            if (clearBgEveryTime || drawBgRequested) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                drawBgRequested = false;
            }
            if (dataBuffer == null || mVideoWidth == 0 || mVideoHeight == 0 || program == 0) {
                return;
            }
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            if (textureWidth != mWidth || textureHeight != mHeight) {
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, mWidth, mHeight, 0,
                        GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, null);
                textureWidth = mWidth;
                textureHeight = mHeight;
                isRequestRotation = true;
            }
            if (frameEnqueued) {
                dataBuffer.position(0);
                GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mVideoWidth, mVideoHeight,
                        GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, dataBuffer);
                frameEnqueued = false;
            }
            if (isRequestRotation || vertexBuffer == null) {
                buildQuad();
                isRequestRotation = false;
            }

            vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, VERTEX_STRIDE * 4, vertexBuffer);
            GLES20.glEnableVertexAttribArray(positionHandle);
            vertexBuffer.position(3);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE * 4, vertexBuffer);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(texCoordHandle);
        } finally {
            frameLock.unlock();
        }
    }

    /**
     * Corners bottom left, bottom right, top right, top left; half sizes keep the video's aspect
     * ratio within the view (or cover it when cropping), and the calculator turns the corners.
     */
    private void buildQuad() {
        float halfW = 1f;
        float halfH = 1f;
        int videoW = calculator.getIntentVideoWidth();
        int videoH = calculator.getIntentVideoHeight();
        if (videoW > 0 && videoH > 0 && mScreenWidth > 0 && mScreenHeight > 0) {
            float videoAspect = (float) videoW / videoH;
            float viewAspect = (float) mScreenWidth / mScreenHeight;
            boolean videoWider = videoAspect > viewAspect;
            if (videoWider != isUsingCroppingCenter) {
                halfH = viewAspect / videoAspect;
            } else {
                halfW = videoAspect / viewAspect;
            }
        }
        float uMax = mWidth > 0 ? (float) mVideoWidth / mWidth : 1f;
        float vMax = mHeight > 0 ? (float) mVideoHeight / mHeight : 1f;
        setVertex(0, -halfW, -halfH, 0f, vMax);
        setVertex(1, halfW, -halfH, uMax, vMax);
        setVertex(2, halfW, halfH, uMax, 0f);
        setVertex(3, -halfW, halfH, 0f, 0f);
        calculator.applyGL20Rotation(vertices);

        if (vertexBuffer == null) {
            vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        vertexBuffer.position(0);
        vertexBuffer.put(vertices);
    }

    private void setVertex(int index, float x, float y, float u, float v) {
        int offset = index * VERTEX_STRIDE;
        vertices[offset] = x;
        vertices[offset + 1] = y;
        vertices[offset + 2] = 0f;
        vertices[offset + 3] = u;
        vertices[offset + 4] = v;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            android.util.Log.e("VideoOutCameraGL20Render", "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            android.util.Log.e("VideoOutCameraGL20Render", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
