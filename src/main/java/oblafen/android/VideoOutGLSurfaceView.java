/*
 * Renders remote video through GLSurfaceView, acting as its own Renderer and passing each GL
 * callback to the current VideoOutRender handle. Frames are drawn only on demand: the handle calls
 * onFrameReady, which requests a render, and onDrawFrame then delegates to the handle. show and
 * resume install the handle and register this view as its listener. suspend unbinds the surface
 * and hands the handle back, while release and reset detach it. The last sensor orientation is
 * cached so that each newly created GL surface passes it to the handle again.
 */
package oblafen.android;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.media.VideoOutListener;
import com.meldevo.media.VideoOutRender;
import com.meldevo.utils.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import oblafen.media.VideoOut2;

public class VideoOutGLSurfaceView extends GLSurfaceView implements
		GLSurfaceView.Renderer, VideoOutListener, VideoOutView {
	private static final String TAG = "VideoOutGLSurfaceView";

	/**
	 * Set from onVideoSize, with the rotation ignored, and returned by getVideoResolution.
	 */
	private int videoWidth;
	private int videoHeight;

	private int width;
	private int height;

	private int gravity;

	private VideoOutRender videoOut;

	private boolean isOfferAccepted;

	private boolean isSuspended;

	private boolean resumeWhenReady;

	private boolean isMatrixSet;

	private boolean attachOnShow;

	private VideoOutSurfaceListener listener;
	private boolean isSurfaceReady;
	private int activitySensorOrientation;

	public VideoOutGLSurfaceView(Context context) {
		super(context);
		init();
	}

	public VideoOutGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Read once in init, so later display rotations are not reflected here.
	 */
	private int displayRotation = 0;

	public void init() {
		Log.log(TAG, " created");
		// The OpenGL ES 2.0 video out (VideoOutCameraGL20Impl) draws with GLES20 calls.
		if (CameraSwitcher.isUseOpenGLVideOut(false) == CameraSwitcher.VIDEO_OUT_IMPL_OPEN_GL_20) {
			// GLSurfaceView requires the client version to be set before setRenderer.
			setEGLContextClientVersion(2);
		}
		setRenderer(this);
		// With this mode, drawing happens only when requestRender is called, from onFrameReady.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		displayRotation = wm.getDefaultDisplay().getRotation();
		Log.logToSinks("VideoOutGLSurfaceView: init: displayRotation=",
				displayRotation);
	}

	public void setVideoGravity(int gravity) {
		this.gravity = gravity;
	}

	public boolean isVideoPlaybackReady() {
		if (videoOut == null) {
			return false;
		}

		return videoOut.isVideoReady();
	}

	public void release() {
		listener = null;

		detach();

		videoOut = null;
	}

	/**
	 * The handle's surface is detached and the reference dropped; the flags are cleared even with
	 * no handle.
	 */
	private void detach() {
		if (videoOut != null) {
			videoOut.detachSurface();
			videoOut = null;
		}

		isOfferAccepted = false;
		isMatrixSet = false;
	}

	public void setListener(VideoOutSurfaceListener listener) {
		this.listener = listener;
	}

	/**
	 * Also forgets a pending resume by clearing resumeWhenReady.
	 */
	public void reset() {
		detach();

		resumeWhenReady = false;
		isOfferAccepted = false;
		isMatrixSet = false;
	}

	@Override
	public VideoOut2 getVideoOut() {
		return videoOut;
	}

	/**
	 * attachSurface(null) unbinds the handle from this surface without detaching it, so the
	 * returned handle can be passed to resume.
	 */
	@Override
	public VideoOut2 suspend() {
		isSuspended = true;

		if (videoOut != null) {
			videoOut.attachSurface(null);
		}

		VideoOutRender ret = videoOut;
		videoOut = null;
		return ret;
	}

	@Override
	public void setVideoCenter() {
	}

	@Override
	public boolean isFullscreenToggleSupported()
	{
	  return false;
	}
	@Override
	public boolean isFullscreenOn()
	{
	  return false;
	}
	@Override
	public void setFullScreen(boolean onOff)
	{}
	/**
	 * Synchronized like show in the input view. The handle is either OpenGL video out,
	 * VideoOutCameraGLImpl (ES 1.0) or VideoOutCameraGL20Impl (ES 2.0).
	 */
	@Override
	public synchronized void show(VideoOut2 handle) {
		Log.log(TAG, "show");
		videoOut = (VideoOutRender) handle;
		((VideoOutRender) handle).setListener(this);
		setVisibility(View.VISIBLE);
	}

	@Override
	public void setVideoSize(int width, int height) {
	}

	/**
	 * Unlike show, this also clears isSuspended and marks the resume as pending.
	 */
	@Override
	public void resume(VideoOut2 handle) {
		Log.log(TAG, "show");
		videoOut = (VideoOutRender) handle;
		isSuspended = false;
		isMatrixSet = false;
		resumeWhenReady = true;
		((VideoOutRender) handle).setListener(this);
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onVideoReady() {
		if (listener != null) {
			listener.onVideoPlaybackReady();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// This runs on the GL thread. Reading the field once means a null written by the UI thread
		// cannot land between the check and the call.
		VideoOutRender out = videoOut;
		if (out != null) {
			out.onDrawFrame(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.log(TAG, " onSurfaceChanged ");
		if (videoOut != null) {
			videoOut.onSurfaceChanged(gl, width, height);
		}

		// The listener is notified even when no handle is set.
		if (listener != null) {
			listener.onVideoOutSurfaceReady(this);
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.log(TAG, " onSurfaceCreated : extensions: ", " "
				+ gl.glGetString(GL10.GL_EXTENSIONS) + " ", " version: ",
				gl.glGetString(GL10.GL_VERSION), " render: ",
				gl.glGetString(GL10.GL_RENDERER));
		if (videoOut != null) {
			videoOut.onSurfaceCreated(gl, config);
			// The orientation is sent after onSurfaceCreated so that each new GL surface starts
			// from the last known sensor orientation.
			videoOut.onPhoneOrientationChanged(activitySensorOrientation);
		}
	}

	@Override
	public void onVideoSize(int width, int height, int rotation) {
		videoHeight = height;
		videoWidth = width;
	}

	@Override
	public void onFrameReady() {
		// GLSurfaceView allows requestRender from any thread, so the handle may call this from its
		// decoding thread.
		requestRender();
	}

	@Override
	public int[] getVideoResolution() {
		return new int[] { videoWidth, videoHeight };
	}
@Override
public boolean isSurfaceReady() {
	// Reports ready regardless of the GL surface callbacks.
	return true;
}
	public void onPhoneOrientationChanged(int sensorOrientation) {
		// Cached so that onSurfaceCreated can pass it to a handle installed later.
		activitySensorOrientation = sensorOrientation;
		if (videoOut != null) {
			videoOut.onPhoneOrientationChanged(activitySensorOrientation);
		}
	}

	@Override
	public int getDisplayRotation() {
		// The rotation captured in init.
		return displayRotation;
	}
}
