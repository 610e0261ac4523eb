/*
 * Shows a live camera preview on a SurfaceView and takes pictures from it. The surface callbacks
 * drive the camera's lifecycle: creating the surface opens and configures the camera, changing it
 * starts the preview and then resizes the view, and destroying it releases the camera.
 * useFrontCamera picks which camera is opened; it defaults to the front one when present, and
 * changing it while previewing runs stop, open and start again. scalePreview sizes the view to a
 * 3:4 box that fits inside the anchor view bounds recorded in onLayout.
 */
package com.meldevo.portal.android.views;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.android.camera.CameraFactory;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.io.IOException;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Default preview size requested from the camera, 640x480.
	 */
	final private static int RESOLUTION_PRESET_PREVIEW_WIDTH = 640;
	final private static int RESOLUTION_PRESET_PREVIEW_HEIGHT = 480;
	private SurfaceHolder holder;
	private Camera camera;
	// requested preview size, replaced by the first supported one if the camera does not offer it
	private int previewWidth = RESOLUTION_PRESET_PREVIEW_WIDTH;
	private int previewHeight = RESOLUTION_PRESET_PREVIEW_HEIGHT;
	/**
	 * Pixel count from setTargetSize; configureParameters picks the supported picture size whose
	 * area is nearest to it.
	 */
	private int targetArea;
	private int targetWidth, targetHeight;
	private CameraViewListener listener;
	private boolean hasFrontCamera;
	/**
	 * Set only after startPreview returns without throwing and cleared by stopCamera; the facing
	 * setters restart the camera only while it is true.
	 */
	private boolean previewRunning;
	/**
	 * Degrees used by applyOrientation only; startCamera sets the orientation through
	 * CameraSwitcher instead.
	 */
	private int displayOrientation;
	private int frontCameraOrientation;
	private boolean useFrontCamera;
	private boolean portraitMode;
	private View anchorView;
	/**
	 * Copied from the anchor in onLayout and read by scalePreview; all stay 0 until an anchor is
	 * laid out.
	 */
	private int anchorLeft, anchorTop, anchorRight, anchorBottom;

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CameraView(Context context) {
		super(context);
		init();
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setAnchorView(View view) {
		this.anchorView = view;
	}

	public void setPortraitMode() {
		Log.logToSinks("CameraView: setPortraitMode");
		portraitMode = true;
		displayOrientation = 90;
	}

	public void setLandscapeMode() {
		Log.logToSinks("CameraView: setLandscapeMode");
		portraitMode = true;
		displayOrientation = 0;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Refreshed on every layout so the scalePreview posted from surfaceChanged uses the latest
		// anchor bounds.
		if (anchorView != null) {
			anchorLeft = anchorView.getLeft();
			anchorTop = anchorView.getTop();
			anchorRight = anchorView.getRight();
			anchorBottom = anchorView.getBottom();
		}
		if (portraitMode && changed) {
			super.onLayout(changed, left, top, right, bottom);
		} else {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	public void scalePreview() {
		Log.log("CameraView: onLayout: left=", anchorLeft, ", top=, ", anchorTop,
				", right=,", anchorRight, ", bottom=", anchorBottom);
		// Example: a 600x1000 container gives rectAspect 0.6, below 0.75, so width 600 and height
		// 600*320/240 = 800; a 1000x600 container gives 1.67, so height 600 and width 600*240/320
		// = 450.
		int containerW = anchorRight - anchorLeft;
		int containerH = anchorBottom - anchorTop;
		double rectAspect = (double) containerW / (double) containerH;
		double camAspect = (double) 240 / (double) 320;
		int camW, camH;

		Log.log("CameraView: scaleCamera: rectAspect: ", rectAspect,
				", camAspect=", camAspect);
		if (rectAspect > camAspect) {
			// fit using height as base, stretch the width.
			camH = containerH;
			camW = camH * 240 / 320;
		} else {
			// fit using width as base, stretch the height.
			camW = containerW;
			camH = camW * 320 / 240;
		}
		setMinimumWidth(camW);
		setMinimumHeight(camH);
		// Needs the view to already have layout params; setLayoutParams then requests a new layout
		// at the computed size.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = camW;
		params.height = camH;
		setLayoutParams(params);
		Log.log("CameraView: scaleCamera: container: ", containerW, "x", containerH,
				", cam: ", camW, "x", camH);
	}

	public void setUseFrontCamera(boolean useFrontCamera) {
		// Acts only on a real change, unlike toggleFrontCamera, which always flips.
		if (this.useFrontCamera != useFrontCamera) {
			this.useFrontCamera = useFrontCamera;
			if (previewRunning) {
				stopCamera();
				openCamera();
				startCamera();
			}
		}
	}

	public boolean isUseFrontCamera() {
		return useFrontCamera;
	}

	public void toggleFrontCamera() {
		useFrontCamera = !useFrontCamera;
		if (previewRunning) {
			stopCamera();
			openCamera();
			startCamera();
		}
	}

	/**
	 * Must be called before the surface is created to affect the picture size, since
	 * configureParameters runs when openCamera runs.
	 */
	public void setTargetSize(int width, int height) {
		targetArea = width * height;
		targetWidth = width;
		targetHeight = height;
	}

	private void init() {
		// The front camera's orientation is read only when a front camera exists.
		hasFrontCamera = CameraSwitcher.hasFrontCamera(0);
		useFrontCamera = hasFrontCamera;
		if (hasFrontCamera) {
			frontCameraOrientation = CameraSwitcher.getFrontCameraOrientation();
		}
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		holder = getHolder();
		holder.addCallback(this);
		// Push buffers are the surface type the camera preview expects on older Android releases;
		// keep-screen-on holds while the surface is shown.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setKeepScreenOn(true);
	}

	/**
	 * With usePreviewFrame the callback receives the raw bytes of the next preview frame, not a
	 * JPEG; the camera must already be open.
	 */
	public void takePicture(Camera.PictureCallback callback,
			boolean usePreviewFrame) {
		Log.log("CameraView: takePicture: usePreviewFrame=", usePreviewFrame);
		if (usePreviewFrame) {
			camera.setPreviewCallback(new TakePictureViaPreviewFrame(callback));
		} else {
			camera.takePicture(null, null, callback);
		}
	}

	public void takePicture(Camera.PictureCallback callback) {
		// grab a preview frame instead of a real picture for the front camera
		// unless CameraSwitcher reports support for it
		boolean useExplicitCallback = useFrontCamera && !CameraSwitcher.hasFrontCamera(3);
		takePicture(callback, useExplicitCallback);
	}

	private void configureParameters() {
		Camera.Parameters parameters = camera.getParameters();
		// If the lister returns null or an empty list, the target size is requested as given.
		// Otherwise the smallest area difference wins, and the first size wins a tie. Example:
		// target 1280x720 (921600) against 1024x768 (diff 135168) and 1600x1200 (diff 998400)
		// picks 1024x768.
		List<Camera.Size> mSupportedPreviewSizes = CameraFactory.getSizeLister().listPictureSizes(
				parameters);
		Camera.Size bestSize = null;
		if (mSupportedPreviewSizes != null) {
			if (mSupportedPreviewSizes.size() == 0) {
				parameters.setPictureSize(targetWidth, targetHeight);
			} else {
				int bestDiff = Integer.MAX_VALUE;
				for (Camera.Size size : mSupportedPreviewSizes) {
					Log.log("CameraView: Supported size:    ", size.width, "x",
							size.height);
					int area = size.width * size.height;
					int diff = Math.abs(targetArea - area);
					if (diff < bestDiff) {
						bestSize = size;
						bestDiff = diff;
					}
				}
				Log.log("CameraView: Size selected:    " + bestSize.width, "x",
						bestSize.height);
				parameters.setPictureSize(bestSize.width, bestSize.height);
			}
		} else {
			parameters.setPictureSize(targetWidth, targetHeight);
		}
		Log.log("CameraView: Size preview size to :    " + previewWidth, "x",
				previewHeight);
		// The preview keeps 640x480 if the camera lists it; otherwise it takes the first listed
		// size. The fields are overwritten and reused by startCamera and later opens.
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		boolean supportedByCamera = false;
		for (Camera.Size size : sizes) {
			Log.log("CameraView: Preview Size available:  " + size.width, "x",
					size.height);
			if (size.width == previewWidth && size.height == previewHeight) {
				supportedByCamera = true;
			}
		}
		if (!supportedByCamera) {
			if (sizes.size() > 0) {
				Camera.Size size = sizes.get(0);
				previewWidth = size.width;
				previewHeight = size.height;
				Log.log("CameraView: preview size not supported, changing it to ",
						previewWidth, "x", previewHeight);
			}
		}
		Log.log("CameraView: Size preview size to :    " + previewWidth, "x",
				previewHeight);
		parameters.setPreviewSize(previewWidth, previewHeight);
		camera.setParameters(parameters);
	}

	private void openCamera() {
		try {
			camera = CameraSwitcher.openCamera(useFrontCamera);
			// When the front camera fails to open, useFrontCamera is cleared so getCameraId and
			// later restarts report the back camera.
			if (camera == null && useFrontCamera) {
				Log.log("CameraView: initCamera: FAILED TO OPEN FRONT CAMERA, USING BACK CAMERA INSTEAD");
				useFrontCamera = false;
				camera = CameraSwitcher.openCamera(useFrontCamera);
			}
			try {
				camera.setPreviewDisplay(holder);
				configureParameters();
			} catch (IOException exception) {
				// An IOException from setPreviewDisplay releases the camera and nulls it, so
				// startCamera does nothing. Any other Throwable, including a null camera from both
				// attempts, goes to the listener as error 1.
				camera.release();
				camera = null;
			}
		} catch (Throwable t) {
			Log.logError(t, "CameraView: failed to open any camera");
			if (listener != null) {
				listener.onCameraError(1);
			}
		}
	}

	public void setDisplayOrientation(int orientation) {
		displayOrientation = orientation;
	}

	private void startCamera() {
		if (camera != null) {
			try {
				// choose the correct orientation for the camera
				Log.log("CameraView: startCamera: orientation=", displayOrientation,
						" useFrontCamera=", useFrontCamera);
				CameraSwitcher.setCameraDisplayOrientation(
						ActivityTracker.getCurrentActivity(), useFrontCamera, camera);
				// The JPEG quality and preview size are set again here on the parameters the
				// camera holds right now, just before the preview starts.
				Camera.Parameters params = camera.getParameters();
				Log.log("CameraView: getJpegQuality=", params.getJpegQuality(),
						", changing to 90");
				Log.log("CameraView: params=", params.flatten());
				params.setPictureFormat(ImageFormat.JPEG);
				params.setJpegQuality(90);
				params.setPreviewSize(previewWidth, previewHeight);
				camera.setParameters(params);
				Log.log("CameraView: params post set on next line\n", camera.getParameters().flatten());
				camera.startPreview();
				previewRunning = true;
			} catch (Throwable t) {
				t.printStackTrace();
				if (listener != null) {
					listener.onCameraError(1);
				}
			}
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// The preview callback is cleared first so a pending TakePictureViaPreviewFrame cannot
			// fire during shutdown; fields are reset even when no camera is open, so repeated
			// calls are harmless.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
		}
		camera = null;
		previewRunning = false;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.log("CameraView: surfaceDestroyed");
		stopCamera();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.log("CameraView: surfaceChanged: w=", width, ", h=", height);
		// May run on every surface change; scalePreview is posted so it runs after this callback
		// returns on the view's handler.
		startCamera();
		getHandler().post(new RunnableTask() {
			public void doRun() {
				scalePreview();
			}
		});

	}

	/**
	 * Restarts a preview that stopped, such as after a picture was taken; the camera must be open.
	 */
	public void startPreview() {
		camera.startPreview();
	}

	/**
	 * One-shot preview callback: it takes the first frame it receives as the picture and then
	 * stops the preview.
	 */
	class TakePictureViaPreviewFrame implements Camera.PreviewCallback {
		private final Camera.PictureCallback pictureCallback;

		TakePictureViaPreviewFrame(Camera.PictureCallback pictureCallback) {
			this.pictureCallback = pictureCallback;
		}

		public void onPreviewFrame(byte[] data, Camera cam) {
			Log.log("CameraView: onPreviewFrame");
			// stop further frames before handing this one over as the picture
			cam.setPreviewCallback(null);
			cam.stopPreview();
			pictureCallback.onPictureTaken(data, cam);
		}
	}

	/** Picks the default camera again: the front one when there is one. It opens with the surface. */
	public void initCamera() {
		useFrontCamera = hasFrontCamera;
	}

	/** The facing of the camera in use, Camera.CameraInfo.CAMERA_FACING_BACK or _FRONT. */
	public int getCameraId() {
		return useFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	public void setCameraId(int cameraId) {
		// Any value other than the front-facing constant selects the back camera.
		setUseFrontCamera(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/** Turns the open camera's preview to the display orientation set last. */
	public void applyOrientation() {
		if (camera != null) {
			camera.setDisplayOrientation(displayOrientation);
		}
	}
}
