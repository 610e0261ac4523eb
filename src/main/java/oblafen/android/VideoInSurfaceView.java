/*
 * Hosts the camera preview surface for a video-input handle and drives that handle from
 * SurfaceHolder callbacks. A caller passes the handle to show or resume. surfaceCreated attaches
 * it, or attach marks attachOnInit when there is no handle yet so that show attaches later.
 * surfaceChanged either restarts a resumed handle or posts a delayed startPreview.
 * surfaceDestroyed detaches the handle unless the view is suspended or detachOnDestroy is off.
 * suspend returns the handle without detaching it so that resume can restart it on a new surface.
 * Resolution and rotation reports from the handle update the stored sizes and, with auto-scale on,
 * resize the layout; errors reach the listener as code 1.
 */
package oblafen.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.media.VideoInCameraImpl;
import com.meldevo.media.VideoInListener;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.meldevo.utils.TaskScheduler;

import oblafen.device.DeviceSupport;
import oblafen.media.VideoInHandle;

/**
 * SurfaceView used for video input from camera
 */
public class VideoInSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
		VideoInListener {
	private static final String TAG = "VideoInV";
	public static final String ORIENTATION_PORTRAIT = "portrait";
	public static final String ORIENTATION_AUTO = "auto";

	/**
	 * Passed unchanged to attachSurface. init logs it while it is still null, because the
	 * constructors run before any setter.
	 */
	private String orientation;
	private SurfaceHolder holder;
	/**
	 * The current handle. It is null before show or resume, and after suspend, detach or a failed
	 * attach. reSizeView's task and the resume path of surfaceChanged read it without a check, so
	 * a handle must be set when they run.
	 */
	VideoInCameraImpl videoIn;
	VideoInSurfaceListener listener;
	/**
	 * Set only after restart or startPreview in surfaceChanged. surfaceCreated, detach and
	 * surfaceDestroyed clear it.
	 */
	boolean isSurfaceReady;
	private boolean isSuspended;
	private int preferredVideoWidth;
	private int preferredVideoHeight;
	/**
	 * Set by resume and consumed by the next surfaceChanged; while it is set, surfaceCreated skips
	 * attach.
	 */
	private boolean resumeWhenReady;
	/**
	 * When true, the delayed task in surfaceChanged clears it and calls attach before
	 * startPreview.
	 */
	boolean attachWhenReady;
	/**
	 * Set by attach when no handle exists, so that show performs the attach once a handle arrives.
	 */
	private boolean attachOnInit;
	private boolean isEnableAutoScale = false;
	/**
	 * The view size last seen in surfaceChanged, replaced by the scaled size after a resize.
	 */
	int currentViewWidth;
	int currentViewHeight;
	/**
	 * The video size, swapped if needed so its landscape or portrait shape matches the activity. 0
	 * means not yet known, which makes reSizeView derive it from the preferred size.
	 */
	int currentVideoWidth;
	int currentVideoHeight;
	/**
	 * Stays -1 until setAutoOrientation or setActivityOrientation runs; getDisplayRotation reports
	 * it to the handle.
	 */
	private int activityRotation = -1;
	/**
	 * The raw width and height from the last onResolutionChanged, never swapped; null before the
	 * first report.
	 */
	private int[] videoCamResolution;
	private boolean detachOnDestroy = true;
	int currentRotation = 0;
	private boolean allowRotatingView;
	/**
	 * Remembers a camera choice made while no handle existed. attach applies it on every attach,
	 * and it is never cleared.
	 */
	private VideoInSurfaceView.DefaultCamera defaultCamera;
	/**
	 * The last sensor orientation, kept so attach can send it to a handle that arrives later.
	 */
	private int activitySensorOrientation;

	/**
	 * Registering this view as the holder's callback is what routes surface lifecycle events into
	 * the three surface methods below.
	 */
	private void init() {
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setKeepScreenOn(true);

		Log.log(TAG, "VideoInSurfaceView: orientation=" + orientation);
	}
	
	public VideoInSurfaceView(Context context) {
		super(context);
		init();
	}

	public VideoInSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoInSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The size is stored so attach can reapply it to a later handle. It is forwarded at once only
	 * when a handle exists.
	 */
	public void setPreferredVideoSize(int width, int height) {
		this.preferredVideoWidth = width;
		this.preferredVideoHeight = height;
		if (videoIn != null) {
			videoIn.setPreferredVideoSize(width, height);
		}
	}

	public void setDetachOnDestroy(boolean detachOnDestroy) {
		this.detachOnDestroy = detachOnDestroy;
	}

	/**
	 * Removing the callback first means later surface events no longer reach this view.
	 * detach(true) then detaches the native side too.
	 */
	public void release() {
		listener = null;

		if (holder != null) {
			holder.removeCallback(this);
		}
		detach(true);
		videoIn = null;
	}

	/**
	 * The preview is stopped and this view stops listening, but the surface is not detached.
	 * isSuspended makes surfaceDestroyed skip its detach, so the returned handle, which may be
	 * null, stays usable for resume.
	 */
	public VideoInHandle suspend() {
		isSuspended = true;
		if (videoIn != null) {
			videoIn.setListener(null);
			videoIn.stopPreview();
		}

		final VideoInCameraImpl ret = videoIn;
		videoIn = null;
		return ret;
	}

	/**
	 * Nothing is attached here: resumeWhenReady makes surfaceCreated skip attach and the next
	 * surfaceChanged call restart instead.
	 */
	public void resume(VideoInHandle handle) {
		videoIn = (VideoInCameraImpl) handle;
		isSuspended = false;
		resumeWhenReady = true;
		setVisibility(View.VISIBLE);
	}

	public void setListener(VideoInSurfaceListener listener) {
		this.listener = listener;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	/**
	 * Synchronized with attach so that attachOnInit is read and cleared consistently. Without a
	 * pending attach, the attach waits for surfaceCreated.
	 */
	public synchronized void show(VideoInHandle handle) {
		videoIn = (VideoInCameraImpl) handle;
		setVisibility(View.VISIBLE);
		if (attachOnInit) {
			attach();
			attachOnInit = false;
		}
	}

	/**
	 * With no handle, the choice is stored in a new DefaultCamera for attach; otherwise it is
	 * forwarded directly.
	 */
	public void setDefaultCamera(boolean useFrontCam) {
		if (videoIn == null) {
			defaultCamera = new DefaultCamera();
			defaultCamera.useFrontCam = useFrontCam;
		}
		else {
			videoIn.setDefaultCamera(useFrontCam);
		}
	}

	public VideoInHandle getVideoIn() {
		return videoIn;
	}

	public boolean isSurfaceReady() {
		return isSurfaceReady;
	}

	/**
	 * The preferred size and default camera are applied before attachSurface, and the sensor
	 * orientation after it. On any Throwable, the native side is also detached, the handle is
	 * dropped and error 1 is reported, so show or resume must supply a handle again.
	 */
	final synchronized void attach() {
		if (videoIn == null) {
			attachOnInit = true;
		}
		else {
			// Skipped while either dimension is 0, the value before setPreferredVideoSize runs.
			if (preferredVideoHeight > 0 && preferredVideoWidth > 0) {
				videoIn.setPreferredVideoSize(preferredVideoWidth,
						preferredVideoHeight);
			}
			Log.log(TAG, "VideoInSurfaceView: attach");
			try {
				if (defaultCamera != null) {
					videoIn.setDefaultCamera(defaultCamera.useFrontCam);
				}

				videoIn.attachSurface(holder, orientation, this);
				videoIn.onPhoneOrientationChanged(activitySensorOrientation);
			}
			catch (Throwable e) {
				e.printStackTrace();
				Log.log(TAG, "VideoInSurfaceView: failed to attach to video in");

				// A failure while detaching is swallowed so the error 1 report below still
				// happens.
				try {
					videoIn.detachSurface(true);
				}
				catch (Throwable ex) {
					ex.printStackTrace();
				}

				videoIn = null;
				if (listener != null) {
					listener.onVideoInError(1);
				}
			}
		}

	}

	public void setOnTop() {
		if (!DeviceSupport.isLgGeebDevice()) {
			this.setZOrderOnTop(true);
		}
	}
	
	public boolean isUsingFrontCamera() {
		if (videoIn != null) {
			return videoIn.isUsingFrontCamera();
		}
		
		return false;
	}
	
	public void toggleCamera() {
		if (videoIn != null) {
			videoIn.toggleCamera();
		}
	}

	/**
	 * Passes false for detachNative, whereas release and surfaceDestroyed pass true.
	 */
	public void detachUIOnly() {
		detach(false);
	}

	/**
	 * videoIn is nulled on both paths, and isSurfaceReady is cleared even when there was no
	 * handle.
	 */
	final void detach(final boolean detachNative) {
		Log.logToSinks("VideoInSurfaceView: detachSurface: enter");
		if (videoIn != null) {
			// on some devices the surface is detached on a background thread
			if (DeviceSupport.isFeatureDisabled()) {
				// The background task needs its own reference because videoIn is set to null right
				// after scheduling.
				final VideoInCameraImpl videoInCopy = videoIn;
				TaskScheduler.schedule(new RunnableTask() {
					@Override
					public void doRun() {
						Log.logToSinks("VideoInSurfaceView: detachSurface: use thread");
						videoInCopy.detachSurface(detachNative);
					}
				}, 0);
			}
			else {
				Log.logToSinks("VideoInSurfaceView: detachSurface: use UI thread");
				videoIn.detachSurface(detachNative);
			}

			videoIn = null;
		}

		isSurfaceReady = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.log(TAG, "VideoInSurfaceView: surfaceCreated");
		// Readiness is set only once surfaceChanged has restarted the handle or started the
		// preview.
		isSurfaceReady = false;

		// when resuming, surfaceChanged restarts the camera instead of attaching here
		if (!resumeWhenReady) {
			attach();
		}
	}

	/**
	 * The resize runs later on the view's handler, not inside the surface callback that triggered
	 * it. When the video size is unknown, it is taken from the handle's preferred size and swapped
	 * for rotations other than 0, 180 and 360. For example, preferred 640x480 at rotation 90 gives
	 * a width of 480 and a height of 640.
	 */
	private void reSizeView() {
		if (!isEnableAutoScale)
			return;
		getHandler().post(new RunnableTask() {

			@Override
			public void doRun() {

				Log.logToSinks("VideoInSurfaceView: reSizeView: video:",
						currentVideoWidth, "x", currentVideoHeight, ", view:",
						currentViewWidth, "x", currentViewHeight);

				if (currentVideoHeight == 0 || currentVideoWidth == 0) {
					int rotation = videoIn.getVideoInRotation();
					Log.logToSinks("VideoInSurfaceView: reSizeView: rotation=",
							rotation);
					currentRotation = rotation;
					if (rotation == 0 || rotation == 180 || rotation == 360) {
						currentVideoHeight = videoIn
								.getPreferredVideoHeight();
						currentVideoWidth = videoIn.getPreferredVideoWidth();
					}
					else {
						currentVideoHeight = videoIn.getPreferredVideoWidth();
						currentVideoWidth = videoIn
								.getPreferredVideoHeight();
					}
				}
				// Heights are passed before widths. The layout changes only if the calculator
				// reports a valid result.
				ViewSizeCalculator vc = new ViewSizeCalculator(
						currentViewHeight, currentViewWidth,
						currentVideoHeight, currentVideoWidth);
				if (vc.isValid()) {

					ViewGroup.LayoutParams params = VideoInSurfaceView.this
							.getLayoutParams();
					// Storing the scaled size here means the next surfaceChanged reporting that
					// same size does not trigger another resize.
					currentViewWidth = vc.getScaledViewWidth();
					currentViewHeight = vc.getScaledViewHeight();
					params.height = currentViewHeight;
					params.width = currentViewWidth;
					Log.log(TAG, " reSizeView : scaled height: ",
							params.height, " scaledWidht : ", params.width);
					VideoInSurfaceView.this.setLayoutParams(params);
				}

			}
		});
	}

	public void setEnableAutoScale() {
		isEnableAutoScale = true;
	}

	/**
	 * A new array each call, width first.
	 */
	public int[] getCurrentViewSize() {
		return new int[] { currentViewWidth, currentViewHeight };
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.log(TAG, "VideoInSurfaceView: surfaceChanged: " + width + "x"
				+ height + ", resumeWhenReady=" + resumeWhenReady);

		// Repeated callbacks with an unchanged size skip the resize.
		if (currentViewHeight != height || currentViewWidth != width) {
			currentViewHeight = height;
			currentViewWidth = width;
			reSizeView();
		}
		// On the resume path, restart replaces attach. If it throws, error 1 is reported and
		// isSurfaceReady stays false.
		if (resumeWhenReady) {
			resumeWhenReady = false;
			try {
				videoIn.restart(holder, this);
				isSurfaceReady = true;
				if (listener != null) {
					listener.onVideoInSurfaceReady(this);
				}
			}
			catch (Exception e) {
				Log.log(TAG, "VideoInSurfaceView: surfaceChanged: failed to restart video in");
				e.printStackTrace();
				if (listener != null) {
					listener.onVideoInError(1);
				}
			}
		}
		else if (videoIn != null) {
			// Otherwise the preview starts 100 ms later on the app handler. If startPreview
			// throws, error 1 is reported, yet the surface is still marked ready and the listener
			// is told so.
			Runnable r = new RunnableTask() {
				@Override
				public void doRun() {
					if (attachWhenReady) {
						attachWhenReady = false;
						attach();
					}

					try {
						videoIn.startPreview();
					}
					catch (Throwable e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onVideoInError(1);
						}
					}
					isSurfaceReady = true;
					if (listener != null) {
						listener.onVideoInSurfaceReady(VideoInSurfaceView.this);
					}
				}
			};

			try {
				BeamApp.getInstance().getHandler().postDelayed(r, 100);
			}
			catch (Exception e) {
				// if posting fails, run in current thread
				r.run();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.log(TAG, "VideoInSurfaceView: surfaceDestroyed: isSuspended: "
				+ isSuspended + ", detachOnDestroy=" + detachOnDestroy);
		isSurfaceReady = false;
		// Skipped when the handle was handed off through suspend or when setDetachOnDestroy(false)
		// was called. Devices flagged by needsLowerResolution detach at once; all others detach
		// 500 ms later through this view's postDelayed.
		if (!isSuspended && detachOnDestroy) {
			if (DeviceSupport.needsLowerResolution()) {
				detach(true);
			}
			else {
				postDelayed(new RunnableTask() {

					@Override
					public void doRun() {
						detach(true);
					}
				}, 500);
			}
		}
	}

	@Override
	public void onCameraReady() {
		Log.log(TAG, "VideoInSurfaceView: onCameraReady: listener=" + listener);
		if (listener != null) {
			listener.onCameraReady();
		}
	}

	@Override
	public void onResolutionChanged(int width, int height) {
		// The raw size is stored before the comparison, so getVideoCamResolution reflects every
		// report.
		videoCamResolution = new int[] { width, height };
		Log.log(TAG, " onReslutionChanged videoWidth ", width,
				" video Height: ", height, " isSizeChanged : ",
				(currentVideoHeight != height || currentVideoWidth != width));
		if (currentVideoHeight != height || currentVideoWidth != width) {
			currentRotation = videoIn.getVideoInRotation();
			boolean isVideoResLandscape = (width > height) ? true : false;
			boolean isActivityLandscape = ActivityTracker
					.isLandscapeOrientation(getContext());
			Log.log(TAG, " onResolutionChanged: currentRotation="
					+ currentRotation + ", isVideoResLandscape=",
					isVideoResLandscape, ", isActivityLandscape=",
					isActivityLandscape, ", isEnableAutoScale=",
					isEnableAutoScale);
			// For example, 1280x720 video in a portrait activity gives a width of 720 and a height
			// of 1280; in a landscape activity it stays 1280x720.
			if (isActivityLandscape == isVideoResLandscape) {// match the
																// landscape
																// orieantation
																// of video
																// with activity
				currentVideoHeight = height;
				currentVideoWidth = width;
			}
			else {
				currentVideoHeight = width;
				currentVideoWidth = height;
			}
			reSizeView();
		}
	}

	public int getCurrentVideoHeight() {
		return currentVideoHeight;
	}

	public int getCurrentVideoWidth() {
		return currentVideoWidth;
	}

	public int[] getVideoCamResolution() {
		return videoCamResolution;
	}

	/**
	 * Captures the display rotation at call time as one of the Surface.ROTATION_* constants and
	 * switches attach to auto orientation.
	 */
	public void  setAutoOrientation(Context con,boolean isAllowRotatingView) {

		WindowManager wm = (WindowManager) con
				.getSystemService(Context.WINDOW_SERVICE);
		activityRotation = wm.getDefaultDisplay().getRotation();
		Log.log(TAG, " setAutoOrientation: activityRotation=" + activityRotation);
		orientation = ORIENTATION_AUTO;
		this.allowRotatingView = isAllowRotatingView;
	}

	/**
	 * Stored as given, without conversion, and returned by getDisplayRotation.
	 */
	public void setActivityOrientation(int orientation){
		activityRotation = orientation;
	}
	@Override
	public int getDisplayRotation() {
		return activityRotation;
	}

	/**
	 * Cached first so that attach can pass it to a handle set later.
	 */
	public void onPhoneOrientationChanged(int sensorOrientation) {
		activitySensorOrientation = sensorOrientation;
		if (videoIn != null) {
			videoIn.onPhoneOrientationChanged(activitySensorOrientation);
		}
	}

	/**
	 * Holds a camera choice made before a handle exists; attach applies it.
	 */
	public static class DefaultCamera {
		public boolean useFrontCam;
	}
}
