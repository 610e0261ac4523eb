package com.meldevo.media;

import android.opengl.GLSurfaceView;

import oblafen.media.VideoOut2;

/**
 * A video output drawn by OpenGL into a GLSurfaceView (VideoOutGLSurfaceView).
 */
public interface VideoOutRender extends GLSurfaceView.Renderer, VideoOut2 {

	boolean isVideoReady();

	void attachSurface(Object surface);

	void detachSurface();

	void setListener(VideoOutListener listener);
}
