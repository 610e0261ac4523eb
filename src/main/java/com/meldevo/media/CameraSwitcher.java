/*
 * Collects per-device rules for opening, orienting and tuning the legacy android.hardware.Camera,
 * keyed on Build.MANUFACTURER, Build.DEVICE and Build.VERSION.SDK_INT. A caller opens a camera
 * with openCamera, passes its Parameters through setCameraPortraitParameter and
 * applyFrameRateSettings, and sets the preview rotation with setCameraDisplayOrientation. The
 * other public static methods answer yes/no or pick-a-value questions about the device. From API 9
 * the platform CameraInfo enumeration finds cameras; below it, front cameras are reached through
 * per-manufacturer parameters or reflective calls on vendor classes. Many failures are caught and
 * logged, so callers get null, 0 or a default instead of an exception.
 */
package com.meldevo.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.view.Surface;

import java.lang.reflect.Method;

import oblafen.device.DeviceSupport;

/**
 * Device specific helpers for opening and configuring the camera.
 */
@SuppressLint("NewApi")
public class CameraSwitcher {
	/**
	 * Tag for every android.util.Log call in this class.
	 */
	private static final String LOG_TAG = "CamSwitch";

	public static boolean allowSamsungFrontCamForStreaming = false;

	/**
	 * Vendor class name that openFrontCameraHtc loads with Class.forName;
	 * SAMSUNG_FRONT_FACING_CAMERA below is loaded by setShootingMode.
	 */
	private static final String HTC_FRONT_FACING_CAMERA = "android.hardware.HtcFrontFacingCamera";
	private static final String SAMSUNG_FRONT_FACING_CAMERA = "com.sec.android.seccamera.SecCamera";
	private static final String MOTOROLA_FRONT_FACING_CAMERA = "com.motorola.hardware.frontcamera.FrontCamera";
	/**
	 * Manufacturer values are compared against Build.MANUFACTURER; most checks ignore case, but
	 * isOpenGLCapable uses exact equals.
	 */
	public static final String MANUFACTURER_MOTOROLA = "motorola";

	public static final String MANUFACTURER_HTC = "HTC";
	/**
	 * Code names matched against Build.DEVICE in the checks below, some ignoring case and some
	 * exactly.
	 */
	public static final String DEVICE_HTC_ONE = "m7";
	public static final String DEVICE_HTC_ONE_X = "evita";
	public static final String DEVICE_HTC_BUZZ = "buzz";
	public static final String DEVICE_HTC_LEGEND = "legend";
	public static final String DEVICE_HTC_DESIRE = "bravo";
	public static final String DEVICE_HTC_EVO = "supersonic";
	public static final String DEVICE_HTC_SPADE = "ace";
	public static final String DEVICE_HTC_MECHA = "mecha";
	
	public static final String MANUFACTURER_DELL = "Dell Inc.";
	private static final String DEVICE_DELL_STREAK = "qsd8250_surf";

	public static final String MANUFACTURER_LG = "lge";
	public static final String DEVICE_LG_OPTIMUS2X_P990 = "p990";
	public static final String DEVICE_LG_OPTIMUS2X_P999 = "p999";
	public static final String DEVICE_LG_MOTION_4G = "l0";
	public static final String DEVICE_LG_MS870 = "l1m";
	public static final String DEVICE_LG_OPTIMUS_LTE = "lgp930";

	public static final String MANUFACTURER_SEMC = "Sony Ericsson";
	public static final String DEVICE_SONY_XPERIA_M = "C1904";

	public static final String MANUFACTURER_ZTE = "zte";
	public static final String DEVICE_ZTE_AURORA = "elden";

	public static final String MANUFACTURER_SAMSUNG = "samsung";
	public static final String DEVICE_SAMSUNG_GALAXY_TAB = "GT-P1000";
	public static final String DEVICE_SAMSUNG_GIO = "GT-S5660M";
	public static final String DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_L = "GT-P1000L";
	public static final String DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M = "GT-P1000M";
	public static final String DEVICE_SAMSUNG_GALAXY_S = "GT-I9000M";
	public static final String DEVICE_SAMSUNG_GALAXY_S_EUROPE = "GT-I9000";
	public static final String DEVICE_SAMSUNG_GALAXY_S_ROGERS = "SGH-I896";
	public static final String DEVICE_SAMSUNG_INFUSE = "SGH-I997";
	public static final String DEVICE_SAMSUNG_GALAXY_S3_MINI = "golden";
	public static final String DEVICE_SAMSUNG_GALAXY_NEXUS_VZW = "toro";
	public static final String DEVICE_SAMSUNG_TAB8_2013 = "lt01wifi";
	
	public static final String DEVICE_SAMSUNG_ACE = "GT-S5830M";

	public static final String DEVICE_MOTOROLA_DEFY = "umts_jordan";

	public static final String DEVICE_COOLPAD_QUATTRO = "CP5860E";

	/**
	 * Two-element size arrays returned by reference from getFrontCameraPreviewResolution, so a
	 * caller writing into one changes it for every later caller.
	 */
	private static final int[] PREVIEW_RES_DEFAULT = { 640, 480 };
	private static final int[] PREVIEW_RES_MECHA = { 640, 384 };

	public static final int CAPABILITY_TAKE_PICTURE = 0;
	public static final int CAPABILITY_VIDEO_STREAM = 1;
	public static final int CAPABILITY_VIDEO_FILE = 2;
	public static final int CAPABILITY_TAKE_PICTURE_JPEG = 3;

	/**
	 * Values returned by isUseOpenGLVideOut, which only ever yields CANVAS, OPEN_GL_20 or
	 * HW_SURFACE.
	 */
	public static final int VIDEO_OUT_IMPL_CANVAS = 0;
	public static final int VIDEO_OUT_IMPL_OPEN_GL_10 = 1;
	public static final int VIDEO_OUT_IMPL_OPEN_GL_20 = 2;
	public static final int VIDEO_OUT_HW_SURFACE = 3;

	/**
	 * @return TRUE if the camera app is enabled during phone calls
	 */
	public static boolean isCameraAppEnabledInCall() {
		// Each listed manufacturer, matched ignoring case, returns false before the default true
		// is reached.
		if (Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_SAMSUNG))
			return false;

		// list other manufacturers that should block the camera during phone
		// calls
		if (Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_LG))
			return false;

		if (Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_SEMC))
			return false;

		if (Build.MANUFACTURER.equalsIgnoreCase(MANUFACTURER_MOTOROLA))
			return false;

		return true;
	}

	/**
	 * Reports how the front sensor is mounted as a Configuration.ORIENTATION_ constant. One device
	 * override comes first; then the first front camera in index order decides, with sensor
	 * orientation 0 or 180 giving portrait and anything else landscape. With no front camera,
	 * landscape is returned. Camera calls here are not in a try, so their exceptions reach the
	 * caller.
	 */
	public static int getFrontCameraOrientation() {
		android.util.Log.d(LOG_TAG, "getFrontCameraOrientation: SDK_INT="
				+ Build.VERSION.SDK_INT);

		// DEVICE_HTC_EVO short-circuits before any Camera API call is made.
		if (MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER)) {
			if (DEVICE_HTC_EVO.equalsIgnoreCase(Build.DEVICE)) {
				return Configuration.ORIENTATION_LANDSCAPE;
			}
		}

		int camCount = Camera.getNumberOfCameras();
		android.util.Log.d(LOG_TAG, "getFrontCameraOrientation: camCount=" + camCount);
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int index = 0; index < camCount; index++) {
			Camera.getCameraInfo(index, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				android.util.Log.d(LOG_TAG,
						"getFrontCameraOrientation: front cam orientation: "
								+ cameraInfo.orientation);

				// For example, a sensor at 270 degrees yields landscape, one at 0 yields portrait.
				if (cameraInfo.orientation == 0
						|| cameraInfo.orientation == 180) {
					return Configuration.ORIENTATION_PORTRAIT;
				}

				return Configuration.ORIENTATION_LANDSCAPE;
			}
		}

		android.util.Log.d(LOG_TAG,
				"getFrontCameraOrientation: return default landscape");
		return Configuration.ORIENTATION_LANDSCAPE;

	}

	/**
	 * Hardware surface output wins when DeviceSupport.isWenu() is true; otherwise OpenGL 2.0 is
	 * used unless isOpenGLCapable excludes the device, which leaves the canvas value.
	 */
	public static int isUseOpenGLVideOut(boolean bDoesVideoStream) {
		int result = VIDEO_OUT_IMPL_CANVAS;
		if (DeviceSupport.isWenu())
			result = VIDEO_OUT_HW_SURFACE;
		else if (isOpenGLCapable()) {
			result = VIDEO_OUT_IMPL_OPEN_GL_20;
		}

		android.util.Log.d(LOG_TAG, "isUseOpenGLVideOut: result=" + result);

		return result;
	}

	/**
	 * Returns false only for DEVICE_HTC_BUZZ and DEVICE_HTC_LEGEND. The manufacturer test is
	 * case-sensitive, so Build.MANUFACTURER must equal MANUFACTURER_HTC exactly.
	 */
	private static boolean isOpenGLCapable() {

		// the HTC Buzz and Legend fall back to the canvas video out
		if (Build.MANUFACTURER.equals(CameraSwitcher.MANUFACTURER_HTC)
				&& (DEVICE_HTC_BUZZ.equalsIgnoreCase(Build.DEVICE)
				|| DEVICE_HTC_LEGEND.equalsIgnoreCase(Build.DEVICE))) {
			return false;
		}

		return true;
	}

	/**
	 * Scans every camera index and returns true if any reports CAMERA_FACING_FRONT. It does not
	 * stop at the first match, so each camera's info is logged. A Throwable from the Camera API is
	 * caught, leaving false unless a front camera was already seen.
	 */
	public static boolean hasFrontCamera(int capability) {
		android.util.Log.d(LOG_TAG, "hasFrontCamera: device id=" + Build.DEVICE);

		boolean bHasCamera = false;
		try {

			int camCount = Camera.getNumberOfCameras();
			android.util.Log.d(LOG_TAG, "hasFrontCamera: getNumberOfCameras=" + camCount);
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int index = 0; index < camCount; index++) {
				Camera.getCameraInfo(index, cameraInfo);
				android.util.Log.d(LOG_TAG, "hasFrontCamera: cam index=" + index
						+ ", facing=" + cameraInfo.facing + ", orientation="
						+ cameraInfo.orientation);

				if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
					bHasCamera = true;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		android.util.Log.d(LOG_TAG, "manufacturer: " + Build.MANUFACTURER);
		android.util.Log.d(LOG_TAG, "device: " + Build.DEVICE);
		android.util.Log.d(LOG_TAG, "SDK: " + Build.VERSION.SDK_INT);
		android.util.Log.d(LOG_TAG, "hasFrontCamera: " + bHasCamera);
		android.util.Log.d(LOG_TAG, "board: " + android.os.Build.BOARD);

		return bHasCamera;
	}

	/**
	 * Returns an opened Camera or null. The back camera is Camera.open(). For the front camera on
	 * API 9 and later, indices are scanned from highest to lowest, so the highest-indexed front
	 * camera wins; with none, the default camera is opened instead. Below API 9 the front camera
	 * is reached per manufacturer, and an unlisted manufacturer leaves null. Exceptions are
	 * caught, so a failed open returns null, or returns the camera already opened when a later
	 * parameter call failed.
	 */
	public static Camera openCamera(boolean bUseFrontFacing) {
		Camera camera = null;

		try {
			if (bUseFrontFacing) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					int camCount = Camera.getNumberOfCameras();
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

					for (int index = camCount - 1; index > -1; index -= 1) {
						Camera.getCameraInfo(index, cameraInfo);
						if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
							return Camera.open(index);
						}
					}

					android.util.Log.d(LOG_TAG,
							"openCamera: no front camera found, return default camera");
					return Camera.open();
				} else {
					if (MANUFACTURER_HTC.equalsIgnoreCase(Build.MANUFACTURER)) {
						camera = openFrontCameraHtc(bUseFrontFacing);
					} else if (MANUFACTURER_SAMSUNG
							.equalsIgnoreCase(Build.MANUFACTURER)) {
						camera = Camera.open();
						Parameters parameters = camera.getParameters();
						// On this branch the front sensor is chosen by a camera-id parameter on
						// the default camera, so the camera must be open before the parameter is
						// set.
						parameters.set("camera-id", "2");
						camera.setParameters(parameters);
					} else if (MANUFACTURER_DELL
							.equalsIgnoreCase(Build.MANUFACTURER)) {
						camera = openFrontCameraDell();
					} else if (MANUFACTURER_MOTOROLA
							.equalsIgnoreCase(Build.MANUFACTURER)) {
						camera = openFrontCameraMotorola();
					} else if (MANUFACTURER_LG
							.equalsIgnoreCase(Build.MANUFACTURER)) {
						camera = Camera.open();
						Parameters parameters = camera.getParameters();
						// The int overload of Parameters.set is used here and the string "1" in
						// openFrontCameraMotorola; both store the text value 1.
						parameters.set("camera-sensor", 1);
						camera.setParameters(parameters);
					}

				}

			} else {
				camera = Camera.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return camera;
	}

	/**
	 * Loads HTC_FRONT_FACING_CAMERA and invokes the first method getDeclaredMethods reports, with
	 * the Class object as receiver and no arguments. This only succeeds for a static no-argument
	 * method whose result casts to Camera. A missing class, no declared methods, or a failed
	 * invoke or cast all leave null.
	 */
	private static Camera openFrontCameraHtc(boolean bUseFrontFacing) {
		Camera camera = null;
		try {
			Class<?> clazz = Class.forName(HTC_FRONT_FACING_CAMERA);
			Method[] methods = clazz.getDeclaredMethods();
			if (methods.length > 0) {
				Method method = methods[0];
				android.util.Log.d(LOG_TAG, "Invoking method: " + method);
				camera = (Camera) method.invoke(clazz);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		android.util.Log.d(LOG_TAG, "openCamera: camera=" + camera);
		return camera;
	}

	/**
	 * True only when android.hardware.Camera declares both getCustomParameters and
	 * setCustomParameters, matched by name alone; any reflection failure returns false.
	 */
	private static boolean hasCameraMotorola() {
		Method getCustomParametersMethod = null;
		Method setCustomParametersMethod = null;
		boolean result = false;
		try {
			Class<?> clazz = Class.forName("android.hardware.Camera");
			Method[] methods = clazz.getDeclaredMethods();
			for (Method method : methods) {
				if ("getCustomParameters".equals(method.getName())) {
					getCustomParametersMethod = method;
				} else if ("setCustomParameters".equals(method.getName())) {
					setCustomParametersMethod = method;
				}
			}
		} catch (Exception e) {
			return false;
		}
		if (getCustomParametersMethod != null
				&& setCustomParametersMethod != null) {
			result = true;
		}
		return result;
	}

	/**
	 * The default camera is opened outside the try, so a failure there propagates to openCamera's
	 * catch. The hidden custom-parameter methods are then called reflectively to set camera-sensor
	 * to 1. If either method is absent, the null Method throws, the exception is caught, and the
	 * default camera is returned unchanged.
	 */
	private static Camera openFrontCameraMotorola() {
		Camera camera = Camera.open();
		try {
			Method getCustomParametersMethod = null;
			Method setCustomParametersMethod = null;

			Class<?> clazz = Class.forName("android.hardware.Camera");
			Method[] methods = clazz.getDeclaredMethods();
			for (Method method : methods) {
				if ("getCustomParameters".equals(method.getName())) {
					getCustomParametersMethod = method;
				} else if ("setCustomParameters".equals(method.getName())) {
					setCustomParametersMethod = method;
				}
			}
			Parameters parameters = (Parameters) getCustomParametersMethod
					.invoke(camera, new Object[] {});
			parameters.set("camera-sensor", "1");
			setCustomParametersMethod.invoke(camera, parameters);

		} catch (Exception e) {
			e.printStackTrace();
		}
		android.util.Log.d(LOG_TAG, "openCamera: camera=" + camera);
		return camera;
	}

	/**
	 * Opens the default camera and invokes a public DualCameraSwitch(int) on it with 1. If no such
	 * method exists, NoSuchMethodException is caught and the camera is still returned, so callers
	 * cannot tell whether the switch happened.
	 */
	private static Camera openFrontCameraDell() {
		Camera camera = null;
		try {
			camera = Camera.open();
			Class<?> clazz = Class.forName("android.hardware.Camera");
			Method[] methods = clazz.getDeclaredMethods();
			Method method = clazz.getMethod("DualCameraSwitch", int.class);
			android.util.Log.d(LOG_TAG, "openCamera: method=" + camera);
			method.invoke(camera, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		android.util.Log.d(LOG_TAG, "openCamera: camera=" + camera);
		return camera;
	}

	/**
	 * Calls Camera.setDisplayOrientation with the given degrees through reflection; any reflection
	 * or invocation failure is printed and ignored.
	 */
	private static void setDisplayOrientation(Camera camera, int videoRotation) {

		try {
			android.util.Log.d(LOG_TAG, "setDisplayOrientation: mode=" + videoRotation);

			Class<?> clazz = Class.forName("android.hardware.Camera");
			Method method = clazz.getMethod("setDisplayOrientation",
					new Class[] { int.class });
			method.invoke(camera, videoRotation);

		} catch (Exception e) {
			e.printStackTrace();
			android.util.Log.d(LOG_TAG, "setShootingMode: EXCEPTION");
		}
	}

	/**
	 * Looks up setShootingMode(int) and setDefaultIMEI(int) on the SAMSUNG_FRONT_FACING_CAMERA
	 * class and invokes them on camera in that order, the second with 0. Invoke needs camera to be
	 * an instance of that class, otherwise IllegalArgumentException is thrown and caught. A
	 * failure on the first call skips the second.
	 */
	private static void setShootingMode(Camera camera, int model) {

		try {
			android.util.Log.d(LOG_TAG, "setShootingMode: mode=" + model);

			Class<?> clazz = Class.forName(SAMSUNG_FRONT_FACING_CAMERA);
			Method method = clazz.getMethod("setShootingMode",
					new Class[] { int.class });
			method.invoke(camera, model);

			method = clazz.getMethod("setDefaultIMEI",
					new Class[] { int.class });
			method.invoke(camera, 0);

			Method[] methods = clazz.getMethods();
			for (Method m : methods) {
			}

		} catch (Exception e) {
			e.printStackTrace();
			android.util.Log.d(LOG_TAG, "setShootingMode: EXCEPTION");
		}
	}

	/**
	 * Writes one of two parameter keys. The five listed code names, the same values as the
	 * matching DEVICE_ constants written as literals, get rotation=90; every other device gets
	 * orientation=portrait. Matching is exact and case-sensitive.
	 */
	public static void setCameraPortraitParameter(Parameters parameters) {
		// these Samsung devices take a rotation instead of the portrait
		// orientation
		if ("GT-P1000".equals(Build.DEVICE)
				|| "GT-I9000M".equals(Build.DEVICE)
				|| "GT-I9000".equals(Build.DEVICE)
				|| "GT-P1000L".equals(Build.DEVICE)
				|| "GT-P1000M".equals(Build.DEVICE))
			parameters.set("rotation", "90");
		else {
			parameters.set("orientation", "portrait");
		}
	}

	/**
	 * Flags that this device has a buggy pixel at the left edge of the camera
	 * frame.
	 * 
	 * @return true iff the device is one of the Galaxy Tab variants
	 */
	public static boolean hasBuggyPixelOnLeftOfCamera() {
		return DEVICE_SAMSUNG_GALAXY_TAB.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_L.equals(Build.DEVICE)
				|| DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M.equals(Build.DEVICE);
	}

	/**
	 * returns true iff taken photos have to be forced to landscape on this
	 * device.
	 */
	public static boolean forceTakePhotoToBeLandscape() {
		// Both conditions must hold: exactly API 8 and exactly the
		// DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M code name.
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO
				&& CameraSwitcher.DEVICE_SAMSUNG_GALAXY_TAB_VARIANT_M
						.equals(Build.DEVICE);
	}

	/**
	 * Only DEVICE_HTC_MECHA, matched ignoring case, gets the 640x384 array; all other devices get
	 * 640x480. The shared static arrays are returned, not copies.
	 */
	public static int[] getFrontCameraPreviewResolution() {
		if (CameraSwitcher.DEVICE_HTC_MECHA.equalsIgnoreCase(Build.DEVICE)) {
			return PREVIEW_RES_MECHA;
		}
		return PREVIEW_RES_DEFAULT;
	}

	/**
	 * Reads the current display rotation from the activity and delegates to the int overload. A
	 * null activity skips everything and returns 0 without touching the camera.
	 */
	public static int setCameraDisplayOrientation(Activity activity,
			boolean useFrontCamera, Camera camera) {
		int degrees = 0;

		if (activity != null) {
			degrees = setCameraDisplayOrientation(activity.getWindowManager()
					.getDefaultDisplay().getRotation(), useFrontCamera, camera);
		}

		return degrees;
	}

	/**
	 * Returns the CameraInfo of the highest-indexed camera facing the requested way, scanning
	 * downward as openCamera does so both choose the same front camera; returns null when none
	 * matches.
	 */
	private static Camera.CameraInfo getCameraInfo(boolean useFrontCamera) {

		int camCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int index = camCount - 1; index > -1; index -= 1) {
			Camera.getCameraInfo(index, cameraInfo);
			if (useFrontCamera
					&& Camera.CameraInfo.CAMERA_FACING_FRONT == cameraInfo.facing) {
				return cameraInfo;
			} else if (!useFrontCamera
					&& Camera.CameraInfo.CAMERA_FACING_BACK == cameraInfo.facing) {
				return cameraInfo;
			}
		}

		return null;
	}

	/**
	 * Sets the preview rotation on camera and returns a rotation in degrees. The sensor mounting
	 * angle is combined with the screen rotation, and for the front camera the value is then
	 * mirrored. Example: front sensor at 270 with ROTATION_0 gives (270+0)%360=270, and the
	 * mirrored value (360-270)%360=90 is set. Back sensor at 90 with ROTATION_90 gives
	 * (90-90+360)%360=0.
	 */
	public static int setCameraDisplayOrientation(int windowRotation,
			boolean useFrontCamera, Camera camera) {
		if (camera == null)
			return 0;

		int cameraRotation = 0;

		try {

			// When no camera faces the requested way this is null, the field reads below throw,
			// and the catch swallows it. No rotation is then set and 0 is returned.
			Camera.CameraInfo cameraInfo = getCameraInfo(useFrontCamera);
			int degrees = 0;

			// An unrecognised rotation value leaves degrees at 0.
			switch (windowRotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}

			// In the back-facing branch, adding 360 keeps the result in 0..359 when degrees
			// exceeds the sensor angle, e.g. 90-270+360=180.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraRotation = (cameraInfo.orientation + degrees) % 360;
				cameraRotation = (360 - cameraRotation) % 360; // compensate
																// the
																// mirror
			} else {
				// back-facing
				cameraRotation = (cameraInfo.orientation - degrees + 360) % 360;
			}
			// DEVICE_SAMSUNG_GIO in the natural orientation replaces the computed value with 90,
			// whichever way the camera faces.
			if (DEVICE_SAMSUNG_GIO.equalsIgnoreCase(Build.DEVICE)
					&& degrees == 0) {
				cameraRotation = 90;
			}
			android.util.Log.d(LOG_TAG,
					"CameraSwitcher: setDisplayOrientation:"
							+ " isFrontCam=" + useFrontCamera
							+ ", cameraRotation=" + cameraRotation
							+ ", degrees=" + degrees
							+ ", sensorOrientation=" + cameraInfo.orientation
							+ ", sensorFacing=" + cameraInfo.facing
							+ ", activityRotation=" + windowRotation);

			camera.setDisplayOrientation(cameraRotation);

		} catch (Throwable t) {
			t.printStackTrace();
		}
		// The front result is mirrored back, so the caller receives (orientation + degrees) % 360
		// rather than the value set on the camera. In the example above, 90 is set and 270 is
		// returned; the DEVICE_SAMSUNG_GIO override likewise sets 90 and returns 270.
		if (useFrontCamera) {
			cameraRotation = (360 - cameraRotation) % 360;
		}
		return cameraRotation;
	}

	/**
	 * Take advantage of devices that support requesting the exact frame rate.
	 */
	public static void applyFrameRateSettings(Parameters parameters) {
		// Releases below API 9 skip everything here, including cam_mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			int[] rangeSetting = null;
			// bestFloor doubles as the nothing-chosen-yet marker, so the range with the highest
			// lower bound wins and ties keep the earlier range. Example: [7500,30000],
			// [15000,30000], [30000,30000] picks [30000,30000]. A range with floor 0 leaves
			// bestFloor at 0, so the next range replaces it unconditionally.
			int bestFloor = 0; // max lower end
			for (int[] range : parameters.getSupportedPreviewFpsRange()) {
				android.util.Log.d(LOG_TAG, "CameraSwitcher: supported range: " + range[0]
						+ " - " + range[1]);

				if (bestFloor == 0 // did not set rangeSetting
						|| range[0] > bestFloor) { // old low end
					rangeSetting = range;
					bestFloor = range[0];
				}
			}
			if (rangeSetting != null) {
				android.util.Log.d(LOG_TAG, "CameraSwitcher: set FPS range to: "
						+ rangeSetting[0] + " - " + rangeSetting[1]);
				parameters.setPreviewFpsRange(rangeSetting[0], rangeSetting[1]);
			}
			// Also picks the highest legacy single preview frame rate; an empty list leaves max at
			// 0 and nothing is set.
			int max = 0;
			for (Integer frameRate : parameters.getSupportedPreviewFrameRates()) {
				if (frameRate > max) {
					max = frameRate;
				}
			}
			if (max > 0) {
				parameters.setPreviewFrameRate(max);
			}
			// These device overrides run after the generic choice, so the fps ranges they set
			// replace the one picked above.
			if (DEVICE_SAMSUNG_GALAXY_NEXUS_VZW.equals(Build.DEVICE)) {
				parameters.set("effect", "posterize");
				parameters.set("video-stabilization", "true");
			}

			if (CameraSwitcher.DEVICE_HTC_ONE_X.equals(Build.DEVICE)) {
				android.util.Log.d(LOG_TAG,
						"CameraSwitcher: forcing FPS range to 25000 30000");
				parameters.setPreviewFpsRange(25000, 30000);
			} else if (CameraSwitcher.DEVICE_HTC_ONE.equals(Build.DEVICE)) {
				parameters.setPreviewFpsRange(200000, 200000);
			} else if (DEVICE_SAMSUNG_GALAXY_S3_MINI.equalsIgnoreCase(Build.DEVICE)) {
				android.util.Log.d(LOG_TAG,
						"CameraSwitcher: forcing FPS range to 30000 - 30000");
				parameters.setPreviewFpsRange(30000, 30000);
			} else if (DEVICE_SAMSUNG_TAB8_2013.equalsIgnoreCase(Build.DEVICE)) {
				parameters.setPreviewFpsRange(30000, 30000);
			}

			// Applied on every device at API 9 or later, after the overrides.
			parameters.set("cam_mode", "1");
		}
	}
}
