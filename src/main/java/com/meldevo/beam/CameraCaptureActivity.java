/*
 * Shows a camera preview, takes one still picture, lets the user confirm or retake it, and returns
 * the confirmed picture to the caller as a MediaStore image URI. The take-photo button works in
 * two steps. While capturedBitmap is null it starts a capture whose callback, onPictureTaken,
 * decodes and re-encodes the image into capturedBitmap and posts ShowCapturedImageTask. Once
 * capturedBitmap is set, the same button saves and finishes with RESULT_OK, while snap-again
 * clears it and restarts the preview. For image shares outside Wi-Fi call mode, call state is
 * listened to between onStart and onStop.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.CameraView;
import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;
import com.meldevo.beam.OrientationHandler;
import com.meldevo.beam.CallStateListener;
import com.meldevo.beam.ShowCapturedImageTask;
import com.meldevo.beam.SurfaceSizeRunnable;
import oblafen.device.DeviceSupport;

import java.io.ByteArrayOutputStream;

public class CameraCaptureActivity extends OblafenActivity implements Camera.PictureCallback, View.OnClickListener {

    /**
     * Devices flagged by DeviceSupport.hasGalleryInContactIssue get the landscape subclass; both
     * paths build the same intent, and FLAG_ACTIVITY_NO_HISTORY drops the screen from the back
     * stack once the user leaves it.
     */
    public static void start(Activity parent, boolean isImageShare, int reqCode) {
        if(DeviceSupport.hasGalleryInContactIssue()){
            CameraCaptureLandscapeActivity.startLandscape(parent, isImageShare, reqCode);
        } else {
            final Intent takePicture = new Intent(parent, CameraCaptureActivity.class);
            takePicture.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            takePicture.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            takePicture.putExtra(EXTRA_IS_IMAGE_SHARE, isImageShare);
            parent.startActivityForResult(takePicture, reqCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These flags let the capture screen show above the lock screen and dismiss a non-secure
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        cameraOrientation = CameraSwitcher.getFrontCameraOrientation();

        // A missing extra counts as an image share.
        isImageShare = getIntent().getBooleanExtra(EXTRA_IS_IMAGE_SHARE, true);
        // Wi-Fi call mode needs three things: an image share, no call in progress according to
        // ActivityTracker, and an active Wi-Fi call. It decides whether onStart and onStop touch
        // the phone-state listener.
        if (isImageShare && !ActivityTracker.isCallInProgress(this) && VoiceCallHandler.getInstance().isWifiCallActive()) {
            wifiCallMode = true;
        }
        Log.logToSinks("CameraCaptureActivity: onCreate: isWiFiCallMode=", wifiCallMode);

        boolean isCameraLandscape = CameraSwitcher.getFrontCameraOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        boolean isFrontCameraAvailable = CameraSwitcher.hasFrontCamera(DEFAULT_CAMERA_ID);

        setContentView(R.layout.camera_capture);

        findViewById(R.id.camera_capture_close_button).setOnClickListener(this);
        findViewById(R.id.camera_capture_snap_again_button).setOnClickListener(this);
        findViewById(R.id.camera_capture_take_photo_button).setOnClickListener(this);

        buttonSeparator = findViewById(R.id.camera_capture_button_separator);
        snapAgainButton = findViewById(R.id.camera_capture_snap_again_button);
        takePhotoButton = (Button) findViewById(R.id.camera_capture_take_photo_button);
        switchCameraButton = findViewById(R.id.camera_capture_switch_camera_button);

        cameraView = (CameraView) findViewById(R.id.camera_capture_camera_view);
        // Requests a 640 by 480 target; portrait or landscape mode follows the current screen
        // rotation.
        cameraView.setTargetSize(640, 480);
        if(ActivityTracker.isLandscapeRotation(this)) {
            cameraView.setLandscapeMode();
        } else {
            cameraView.setPortraitMode();
        }
        cameraView.setAnchorView(findViewById(R.id.camera_capture_camera_view_area));
        Log.logToSinks("CameraCaptureActivity: isCameraLandscape="+isCameraLandscape);
        // frontCameraAvailable starts from the hardware check and is cleared when the front
        // camera's orientation is not landscape; the view is then also told not to use the front
        // camera.
        frontCameraAvailable = isFrontCameraAvailable;
        if (isFrontCameraAvailable && !isCameraLandscape) {
            cameraView.setUseFrontCamera(false);
            frontCameraAvailable = false;
        }
        pictureView = (ImageView) findViewById(R.id.camera_capture_picture);

        // The switch button is offered only when a front camera exists and its orientation is
        // landscape; otherwise it is disabled and removed from layout.
        if (isFrontCameraAvailable && isCameraLandscape) {
            switchCameraButton.setOnClickListener(this);
            switchCameraButton.setVisibility(View.VISIBLE);
            switchCameraButton.setEnabled(true);
        } else {
            switchCameraButton.setEnabled(false);
            switchCameraButton.setVisibility(View.GONE);
        }

        snapAgainButton.setVisibility(View.GONE);
        buttonSeparator.setVisibility(View.GONE);

        // Enabled here and disabled in onDestroy, so it lives for the whole activity.
        orientationListener = new OrientationHandler(this, this);
        orientationListener.enable();
        orientationListener.setActive(true);
    }

    /**
     * Returns to preview state; clearing capturedBitmap is what makes the next take-photo press
     * capture again instead of saving.
     */
    private void resetCapture() {
        snapAgainButton.setVisibility(View.GONE);
        buttonSeparator.setVisibility(View.GONE);
        capturedBitmap = null;
        cameraView.setVisibility(View.VISIBLE);
        pictureView.setVisibility(View.GONE);
        takePhotoButton.setText(getString(R.string.avatar_capture_snap_photo));
        switchCameraButton.setEnabled(true);
        switchCameraButton.setVisibility(View.VISIBLE);

        if (frontCameraAvailable) {
        	switchCameraButton.setEnabled(true);
        }

        cameraView.startPreview();
    }

    @Override
    public void onClick(View v) {
    
    	final int id = v.getId();
    	if (id == R.id.camera_capture_close_button) {
    	    setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.camera_capture_take_photo_button) {
    	    if (capturedBitmap == null) {
                takePicture();
            } else {
    			saveCapturedPicture();
    		}
    	} else if (id == R.id.camera_capture_snap_again_button) {
            resetCapture();
        } else if (id == R.id.camera_capture_switch_camera_button) {
    		switchCamera();
    	}
    }

    public void onStart() {
        super.onStart();
        // Registration here and the LISTEN_NONE call in onStop test the same condition, and both
        // fields are set only in onCreate, so each start is matched by one stop.
        if(isImageShare && !wifiCallMode) {
            final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void onStop() {
        // Dropping the bitmap means the next take-photo press after a restart starts a new
        // capture.
        capturedBitmap = null;
        if(isImageShare && !wifiCallMode) {
            final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDestroy();
    }

    private void switchCamera() {
        cameraView.toggleFrontCamera();
    }

    private void saveCapturedPicture() {

    	if (capturedBitmap != null) {
            try {
                // insertImage stores the bitmap in the shared image store and returns its content
                // URL, which becomes the result intent's data; any failure shows an error dialog
                // and leaves the screen open for another try.
                String url = MediaStore.Images.Media.insertImage(getContentResolver(), capturedBitmap, null, null);
                Uri imageUri = Uri.parse(url);

                Intent data = new Intent();
                data.setData(imageUri);

                setResult(RESULT_OK, data);
                finish();
            } catch (Exception e) {
    	        e.printStackTrace();
                final String message = getString(R.string.avatar_capture_error);
                ActivityTracker.showErrorDialog(this, getString(R.string.dialog_error), message, true);
            }
    	}
    }

    private void takePicture() {
        try {
    	    // Both buttons are disabled before the capture is requested, so another press cannot
    	    // start a second capture while one is pending; exceptions are only printed.
    	    takePhotoButton.setEnabled(false);
            switchCameraButton.setEnabled(false);

    	    cameraView.takePicture(this);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public synchronized void onPictureTaken(byte[] imageData, Camera c) {

    	if (imageData != null && imageData.length != 0) {
    		// The decode rotation is the tracked rotation minus 90, and the boolean is true only
    		// when rotation is not a multiple of 180: rotation 0 passes false with -90, rotation
    		// 90 passes true with 0.
    		final int imageRotation = rotation - 90;
            capturedBitmap = ActivityTracker.decodePicture(this, cameraView.getCameraId(), imageData,
                 	(rotation % 180 == 0) ? false : true,
                imageRotation);

    		// Re-encode as JPEG at quality 90
            ByteArrayOutputStream out = new ByteArrayOutputStream(imageData.length);
            capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            imageData = out.toByteArray();
            // The bitmap is replaced by one decoded from the re-encoded JPEG, so what is shown
            // matches the quality-90 result.
            if (imageData != null) {
                capturedBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            }
    		
            final int width = capturedBitmap.getWidth();
    		final int height = capturedBitmap.getHeight();

    		Log.log("CameraCaptureActivity: picture res: ", width, "x", height);
    	} else {
    		// Null or empty data clears the bitmap and shows an error; ShowCapturedImageTask is
    		// still posted in both cases.
    		capturedBitmap = null;
    		final String errorMessage = getString(R.string.avatar_capture_error);
    		ActivityTracker.showMessage(getString(R.string.dialog_error), errorMessage);
    	}

    	// UI changes go through uiHandler rather than running directly inside the camera callback.
    	uiHandler.post(new ShowCapturedImageTask(this));
    }

    protected void onSurfaceSized(final int width, final int height) {
        if (uiHandler != null) {
            // Ignored when uiHandler is null; otherwise the new size is handled later by a posted
            // SurfaceSizeRunnable.
            uiHandler.post(new SurfaceSizeRunnable(this, width, height));
        }
    }

    private static final int DEFAULT_CAMERA_ID = 0;
    public static final String EXTRA_IS_IMAGE_SHARE = "EXTRA_IS_IMAGE_SHARE";
    private int cameraOrientation;
    private boolean isImageShare;
    private boolean wifiCallMode;

    /**
     * Views and capture state are package-visible, so other classes in com.meldevo.beam can reach
     * them.
     */
    CameraView cameraView;
    ImageView pictureView;
    Button takePhotoButton;
    View buttonSeparator;
    View snapAgainButton;
    View switchCameraButton;
    /**
     * Null while previewing; non-null once a picture is captured and awaiting save.
     */
    Bitmap capturedBitmap;
    private boolean frontCameraAvailable = true;
    private final CallStateListener phoneStateListener = new CallStateListener(this);
    /**
     * Degrees used by onPictureTaken to rotate the decoded picture; starts at 0.
     */
    int rotation = 0;
    private WindowOrientationListener orientationListener;

}
