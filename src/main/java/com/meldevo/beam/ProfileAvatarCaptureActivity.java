/*
 * Captures a profile photo with the camera, then hands it to cropping and upload. onCreate lets
 * the window show over the lock screen, sizes and starts the CameraView, and uses the front-camera
 * orientation to decide whether the switch button is offered. The first take-photo press triggers
 * a capture; onPictureTaken decodes the bytes into capturedPhoto and posts AvatarPreviewTask. A
 * second press saves the bitmap to the cache dir and starts CropImageActivity with request 150;
 * the cropped file is decoded and submitted through SendPresenceAvatarProcedure.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.meldevo.avatar.SendPresenceAvatarProcedure;
import com.meldevo.beam.cropimage.CropImageActivity;
import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.CameraView;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.File;

/**
 * Receives camera frames as Camera.PictureCallback and button clicks as View.OnClickListener.
 */
public class ProfileAvatarCaptureActivity extends OblafenActivity implements Camera.PictureCallback, View.OnClickListener {
    /**
     * Always null. It is passed as-is to SendPresenceAvatarProcedure.
     */
    private final byte[] avatarData = null;
	private CameraView cameraView;
    /**
     * Compared against Configuration.ORIENTATION_LANDSCAPE to decide whether the front camera can
     * be used.
     */
    private int cameraOrientation;
	ImageView pictureView;
	ProgressDialog progressDialog;
    View buttonSeparator, snapAgainButton;
    Button takePhotoButton;
    /**
     * Null means no photo is held; the take-photo button branches on it.
     */
    Bitmap capturedPhoto;
    private View switchCameraButton;
	/**
	 * Gates re-enabling the switch button in resetCapture.
	 */
	private boolean frontCameraAvailable = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // These flags let the capture screen dismiss and show over the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        cameraOrientation = CameraSwitcher.getFrontCameraOrientation();
        boolean isCameraLandscape = cameraOrientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean hasFrontCamera = CameraSwitcher.hasFrontCamera(0);
        Log.logToSinks("ProfileAvatarCaptureActivity: orientation="+cameraOrientation
        		+", hasFrontCam=", hasFrontCamera);

        setContentView(R.layout.camera_capture);
        
        findViewById(R.id.camera_capture_close_button).setOnClickListener(this);
        findViewById(R.id.camera_capture_snap_again_button).setOnClickListener(this);
        findViewById(R.id.camera_capture_take_photo_button).setOnClickListener(this);
        this.buttonSeparator = findViewById(R.id.camera_capture_button_separator);
        this.snapAgainButton = findViewById(R.id.camera_capture_snap_again_button);
        this.takePhotoButton = (Button)findViewById(R.id.camera_capture_take_photo_button);
        this.switchCameraButton = findViewById(R.id.camera_capture_switch_camera_button);
        this.cameraView = (CameraView)findViewById(R.id.camera_capture_camera_view);
        
        
        // The target size is set before initCamera.
        cameraView.setTargetSize(640, 480);
        cameraView.initCamera();	
    	
	    cameraView.setAnchorView( findViewById(R.id.camera_capture_camera_view_area));
	    
	    // Shows an extra frame view on devices CameraSwitcher flags.
	    if(CameraSwitcher.hasBuggyPixelOnLeftOfCamera())
			findViewById(R.id.camera_capture_frame).setVisibility(View.VISIBLE);
		
        Log.logToSinks("CameraCaptureActivity: isCameraLandscape="+isCameraLandscape);
        
		frontCameraAvailable = hasFrontCamera;
        // With a front camera that is not landscape, camera 0 is forced and switching is turned
        // off. Example: hasFront true, portrait → camera 0, switch button gone.
        if(hasFrontCamera && !isCameraLandscape)
        {
        	cameraView.setUseFrontCamera(false);
        	cameraView.setCameraId(0);
        	frontCameraAvailable = false;
        }

        this.pictureView = (ImageView)findViewById(R.id.camera_capture_picture);
        
        if (hasFrontCamera && isCameraLandscape)
        {
        	switchCameraButton.setOnClickListener(this);
	        switchCameraButton.setVisibility(View.VISIBLE);
	        switchCameraButton.setEnabled(true);
        }
        else
        {
        	switchCameraButton.setEnabled(false);
        	switchCameraButton.setVisibility(View.GONE);
        }

		// Snap-again and its separator start hidden because no photo exists yet.
		snapAgainButton.setVisibility(View.GONE);
        buttonSeparator.setVisibility(View.GONE);
        
        if(CameraSwitcher.forceTakePhotoToBeLandscape())
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
    }
    
    /**
     * Drops the held photo, restores the snap label and restarts the preview. The switch button
     * comes back only if a usable front camera exists.
     */
    private void resetCapture()
    {
        snapAgainButton.setVisibility(View.GONE);
        buttonSeparator.setVisibility(View.GONE);
		capturedPhoto = null;
        pictureView.setVisibility(View.GONE);
        takePhotoButton.setText(getString(R.string.avatar_capture_snap_photo));
        if (frontCameraAvailable) {
        switchCameraButton.setEnabled(true);
        }
    	cameraView.startPreview();
    }
    
	@Override
	public void onClick(View clickedButton)
    {
		int id = clickedButton.getId();
        if (id == R.id.camera_capture_close_button)
        {
        	setResult(RESULT_CANCELED);
            finish();
        }
        else if (id == R.id.camera_capture_take_photo_button)
        {
        	// The first press captures; once a photo is held, the same button sends it on for
        	// cropping.
        	if (capturedPhoto == null)
        	{
            	startCapture();
            }
        	else
        	{
        		try
        		{
        			// Saved under a fixed name in the app cache dir; the returned path is passed
        			// to the cropper under "image-path".
        			String filePath = CropImageActivity.saveBitmap(capturedPhoto, this.getCacheDir() + File.separator + "avatarTemp.jpg");
        			Log.log("ProfileAvatarCaptureActivity: ", "usePicture filePath="+filePath);
        			
        			Intent cropImageActivity = new Intent(this, CropImageActivity.class);
        			
                    Bundle bundle = new Bundle();
                    bundle.putString("image-path", filePath);
                    cropImageActivity.putExtras(bundle);
                    // NO_HISTORY keeps the crop screen off the back stack once it finishes.
                    cropImageActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        			// Request code 150 is the only one onActivityResult handles.
        			startActivityForResult(cropImageActivity, 150);
            		
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
        }
        else if (id == R.id.camera_capture_snap_again_button)
        {
        	resetCapture();
        }
        else if (id == R.id.camera_capture_switch_camera_button)
        {
        	switchCamera();
        }   
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
	public void onStop()
    {
		// Dropping the photo on stop means the next take-photo press captures again.
		this.capturedPhoto = null;
    	super.onStop();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        Log.log("ProfileAvatarCaptureActivity: onResume");
    }
    
    private void switchCamera()
    {
    	this.cameraView.toggleFrontCamera();    
    }
    
    /**
     * Does nothing without a photo. avatarData is always null when passed on.
     */
    private void uploadPhoto()
    {
    	if(this.capturedPhoto != null)
    	{
    		//upload new profile pic
	    	new SendPresenceAvatarProcedure(this, this.avatarData, this.capturedPhoto, new ProfileAvatarCallback(this)).submitPicture();
    	}
    }
    
    private void startCapture()
    {
    	try
    	{
    		// Both buttons are disabled before takePicture so no second capture or switch starts
    		// while one is pending.
    		this.takePhotoButton.setEnabled(false);
        	this.switchCameraButton.setEnabled(false);

        	this.cameraView.takePicture(this);
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }

	/**
	 * Null or empty data leaves capturedPhoto null. AvatarPreviewTask is posted in every case.
	 */
	@Override
	public synchronized void onPictureTaken(final byte[] data, final Camera camera)
	{
		if (data != null && data.length !=0)
		{
			try
			{
				// Decoded with the id of the camera that took the picture.
				this.capturedPhoto = ActivityTracker.decodePicture(this, this.cameraView.getCameraId(), data, false, 0);  
				int width = this.capturedPhoto.getWidth();
				int height = this.capturedPhoto.getHeight();
				Log.log("CameraCaptureActivity: picture res: ", width, "x", height);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				capturedPhoto = null;
			}
		}		
		else
		{	
			capturedPhoto = null;
		}
		uiHandler.post(new AvatarPreviewTask(this));
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.log("ProfileAvatarCaptureActivity: requestCode= ", requestCode);
 
        // A crop that returns no intent makes data.getStringExtra throw NullPointerException,
        // which the catch only logs.
        switch(requestCode)
        {
        	case 150:
        		try
        		{
        			String filePath = data.getStringExtra("image-path");
        			Log.log("ProfileAvatarCaptureActivity: filePath= ", filePath);
        			// decodeFile returns null for an unreadable file, and uploadPhoto then does
        			// nothing.
        			capturedPhoto = BitmapFactory.decodeFile(filePath);
        			uploadPhoto();
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        		break;
        }
    }
	
	 protected void updateProgress(int percent)
	    {
	    	// Posted to the UI thread, so it may be called from any thread.
	    	runOnUiThread(new ShowProgressDialogTask(this, percent));
	    }
	    
	    protected void dismissProgress()
	    {
	    	// Dismisses only a dialog that is showing, then clears the field so the next update
	    	// creates a fresh one.
	    	if(this.progressDialog != null && this.progressDialog.isShowing())
	    	{
	    		this.progressDialog.dismiss();
	    		this.progressDialog = null;
	    	}
	    }
}
