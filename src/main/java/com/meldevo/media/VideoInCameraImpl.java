/*
 * Opens an Android camera with a chosen facing, orientation mode and preview size, and forwards
 * each preview frame to a frame handler along with its rotation and facing. attachSurface stores
 * the holder, orientation mode and listener, then calls createCamera. createCamera configures the
 * parameters, binds the preview display, reports the real size to the listener, queues two
 * callback buffers and initialises the handler. startPreview must come next, because it starts the
 * preview and registers the buffered callback. toggleCamera and setResolution tear the camera down
 * and rebuild it, restarting the preview if it was running.
 */
package com.meldevo.media;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import oblafen.media.VideoInHandle;

public class VideoInCameraImpl implements Camera.PreviewCallback,
                                          VideoInHandle 
{
	private static final String TAG = "VideoCam";

	/**
	 * Holds the most recently constructed instance; detachSurface sets it to null, so
	 * getCurrentInstance returns null after a detach until a new instance is made.
	 */
	private static VideoInCameraImpl mStatic;

	/**
	 * Requested preview size. createCamera may replace 176x144 with 320x240 when the camera lacks
	 * the former, so this can differ from what the caller set.
	 */
	private int preferredVideoWidth = 176;
	private int preferredVideoHeight = 144;
	/**
	 * Size the camera actually accepted, read back at the end of createCamera; 0 until the first
	 * createCamera finishes.
	 */
	private int mWidth;
	private int mHeight;
	private String mFormat;

	// Wrapper for the camera
	private Camera mCamera;

	// Surface and listener provided by the client
	private SurfaceHolder mHolder;
	private VideoInListener videoInListener;

	// Note if preview was started
	private boolean isPreviewStarted;

	//state for process the frame
	private boolean notifyOnNextFrame;

	// Orientation mode passed to attachSurface
	private String orientation;

	//store the current rotaion info
	private int activityRotation;
	private final boolean isPhoneOritationChanged = false;

	private int cameraRotation;

	private final boolean hasFrontCamera;
	/**
	 * Starts equal to hasFrontCamera, so the front camera opens first when one exists;
	 * setDefaultCamera and toggleCamera change it only when hasFrontCamera is true.
	 */
	private boolean useFrontCamera;
	private int currentRotationSum;
	private VideoInFrameHandler videoFrameHandler;

	public VideoInCameraImpl()
    {
		this.activityRotation = 0;
		this.hasFrontCamera = CameraSwitcher.hasFrontCamera(1);
		this.useFrontCamera = this.hasFrontCamera;
		mStatic = this;
    }

	/**
	 * Returns mWidth, the accepted size, not the requested preferredVideoWidth.
	 */
	public int getPreferredVideoWidth()
    {
		return mWidth;
    }

	public int getPreferredVideoHeight()
    {
		return mHeight;
    }

	public static VideoInCameraImpl getCurrentInstance()
    {
		return mStatic;
    }
	
	public void setVideoFrameHandler(VideoInFrameHandler handler)
    {
		this.videoFrameHandler = handler;
    }
	
	public VideoInFrameHandler getVideoInFrameHandler()
	{
		return this.videoFrameHandler;
	}
	
    /**
     * The listener is stored before createCamera because portrait and auto modes call its
     * getDisplayRotation there. createCamera also calls init on videoFrameHandler, so
     * setVideoFrameHandler must come first. It throws IllegalStateException if the camera cannot
     * be opened or the display cannot be bound.
     */
    public void attachSurface(SurfaceHolder holder, 
    		String orientation,
    		VideoInListener videoInListener)
    {
    	this.mHolder = holder;
    	this.orientation = orientation;
    	this.videoInListener = videoInListener;
    	this.notifyOnNextFrame = true;
    	createCamera(orientation);
    }
    
    public synchronized void detachSurface(boolean detachFromNative)
    {
    	Log.d(TAG, "detachSurface: detachFromNative=" +
    	detachFromNative);
    	try
    	{
    		if (mCamera != null)
    		{
    			Log.d(TAG, "detachSurface: setPreviewCallback start");
    			// The callback is cleared before stopping and releasing, so no frame is delivered
    			// to this object during teardown.
    			this.mCamera.setPreviewCallback(null);
    			Log.d(TAG, "detachSurface: stopPreview start");
        		this.mCamera.stopPreview();
        		Log.d(TAG, "detachSurface: stopPreview done");
        		Log.d(TAG, "detachSurface: release start");
				this.mCamera.release();
				mCamera = null;
	    		Log.d(TAG, "detachSurface: release done");
    		}
    	}
    	finally
    	{
            // Runs even if a camera call throws. The frame handler survives unless
            // detachFromNative is true, so a later attach can reuse it.
            mStatic = null;
			mHolder = null;
			videoInListener = null;
			if (detachFromNative && (videoFrameHandler != null))
			{
				videoFrameHandler.release();
				videoFrameHandler = null;
			}
    	}
    }
    
    /**
     * Only stores the size; it takes effect on the next createCamera, unlike setResolution, which
     * rebuilds the camera at once.
     */
    public void setPreferredVideoSize(int width, int height)
    {
		preferredVideoWidth = width;
		preferredVideoHeight = height;
    }
    
    public void startPreview()
    {
    	Log.d(TAG, "startPreview");
		isPreviewStarted = true;
		// Re-arms the one-shot onCameraReady notice; the buffered callback is registered after
		// startPreview and uses the buffers queued by createCamera.
		notifyOnNextFrame = true;
		this.mCamera.startPreview();
		setPreviewCallbackWithBuffer();
    }
    
    public void stopPreview()
    {
    	// Cleared even when no camera exists, so a later toggleCamera or setResolution does not
    	// restart the preview.
    	isPreviewStarted = false;
    	if (mCamera != null)
    	{
    		Log.d(TAG, "stopPreview");
    		this.mCamera.stopPreview();
    		notifyOnNextFrame = true;
    	}
    }
    
    public void setListener(VideoInListener videoInListener)
    {
    	this.videoInListener = videoInListener;
    }
    
    /**
     * Reuses the open camera: binds the new holder and restarts the preview; IOException comes
     * from setPreviewDisplay.
     */
    public void restart(SurfaceHolder holder, VideoInListener videoInListener)
        throws IOException
    {
    	this.mHolder = holder;
    	this.videoInListener = videoInListener;
    	this.mCamera.setPreviewDisplay(mHolder);
    	this.startPreview();
    	Log.d(TAG, "VideoInCameraImpl: restart: done");
    }
    
    public synchronized void toggleCamera()
    {
    	Log.d(TAG, "toggleCamera: toggleCamera: hasFrontCamera=" + hasFrontCamera);
        if (this.hasFrontCamera)
        {
            // Flipped before createCamera because createCamera opens whichever camera
            // useFrontCamera selects; the current camera is released first.
            this.useFrontCamera = !this.useFrontCamera;
            if (mCamera != null)
            {
            	mCamera.setPreviewCallback(null);
            	mCamera.stopPreview();
            	mCamera.release();
            	mCamera = null;
            }
            createCamera(this.orientation);
            this.notifyOnNextFrame = true;
    		Log.d(TAG, "toggleCamera: isPreviewStarted=" + this.isPreviewStarted);
            if (this.isPreviewStarted)
				startPreview();
        }
    	Log.d(TAG, "toggleCamera: toggleCamera: done");
    }

    public synchronized void setResolution(int width, int height)
    {
    	// Compares against the stored preference, which createCamera may have changed. For
    	// example, after a fallback to 320x240, asking for 176x144 again counts as a change and
    	// rebuilds the camera.
    	if ((this.preferredVideoWidth != width) || (this.preferredVideoHeight != height))
    	{
        	Log.d(TAG, "setResolution: width=" + width + ", height=" + height);
    		this.preferredVideoWidth = width;
    		this.preferredVideoHeight = height;
            if (mCamera != null)
            {
            	mCamera.setPreviewCallback(null);
            	mCamera.stopPreview();
            	mCamera.release();
            	mCamera = null;
            }
            createCamera(this.orientation);
    		if (this.isPreviewStarted)
    			startPreview();
    	}else
    		Log.d(TAG, "setResolution: width=" + width + ", height=" + height + " -- No change");
    }

	public void setDefaultCamera(boolean useFrontCam)
    {
		// Ignored on devices without a front camera; it takes effect on the next createCamera.
		if (this.hasFrontCamera)
		    this.useFrontCamera = useFrontCam;
		Log.d(TAG, "setDefaultCamera: useFrontCamera=" + 
				this.useFrontCamera + ", useFrontCam=" + useFrontCam);
    }

	public boolean isUsingFrontCamera()
    {
		return this.useFrontCamera;
    }

    private void createCamera(String orientationMode) {
    	Log.d(TAG, "createCamera called: useFrontCamera=" + 
    			this.useFrontCamera + ", orientation=" + orientationMode);
    	mCamera =
            CameraSwitcher.openCamera(this.useFrontCamera);
        if (mCamera == null) {
            throw new IllegalStateException("The camera is not accessible.");
        }

    	Log.d(TAG, "createCamera: instance obtained");
    	
    	// Reset so that modes that set no rotation leave 0, which getVideoInRotation uses as its
    	// base.
    	this.cameraRotation = 0;
        if ("portrait".equals(orientationMode))
        {
            // On API 9 and above the helper applies the orientation and returns it. The else
            // branch covers only API 8 and sets 0 or 90 depending on whether
            // getFrontCameraOrientation returns 1. Below API 8 nothing is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { 
                this.cameraRotation =
                    CameraSwitcher.setCameraDisplayOrientation(this.videoInListener.getDisplayRotation(), this.useFrontCamera, this.mCamera);
            }
            else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            	if (1 == CameraSwitcher.getFrontCameraOrientation())
            		this.cameraRotation = 0;
            	else
            		this.cameraRotation = 90;
        		Log.d(TAG, "createCamera: set to portrait: cameraRotation=" + this.cameraRotation);
                this.mCamera.setDisplayOrientation(this.cameraRotation);
            }
        }
        else if ("auto".equals(orientationMode))
        {
        	// portrait mode should be default for auto
        	int displayRotation = this.videoInListener.getDisplayRotation();
    		Log.d(TAG, "createCamera: displayRotation=" + displayRotation);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			{
				this.cameraRotation =
						CameraSwitcher.setCameraDisplayOrientation(displayRotation, this.useFrontCamera, this.mCamera);
			}
			else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			{
                // On API 8, auto mode sets an orientation only when the display rotation is 0;
                // otherwise cameraRotation stays 0.
                if (displayRotation == 0)
                {
					if (1 == CameraSwitcher.getFrontCameraOrientation())
						this.cameraRotation = 0;
					else
						this.cameraRotation = 90;
					Log.d(TAG, "createCamera: setDisplayOrientation to portrait: cameraRotation=" + this.cameraRotation);
					this.mCamera.setDisplayOrientation(this.cameraRotation);
                }
			}
        }
        else
        {
            // Any other mode leaves cameraRotation at 0 and, for a front camera on API 9 and
            // above, only turns the display by 180 when camera id 1 reports a mounted orientation
            // of 180.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD &&
                this.useFrontCamera && (Camera.getNumberOfCameras() > 1))
            {
                //if camera rotation is 180 degrees. There is no constant for it.
                //Hence fix for front camera.
                android.hardware.Camera.CameraInfo cameraInfo =
                    new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(1, cameraInfo);

				if(cameraInfo.orientation == 180) {
					this.mCamera.setDisplayOrientation(180);
				}
            }
        }

        Log.d(TAG, "createCamera: cameraRotation=" +
       		this.cameraRotation);

        Camera.Parameters parameters = mCamera.getParameters();

        // On this one device model in auto mode, the computed rotation is also written into the
        // parameters' rotation.
        if ("GT-S5830M".equals(Build.DEVICE))
        {
        	Log.d(TAG, "createCamera: Samsung Ace detected");
        	if ("auto".equals(orientationMode))
        		parameters.setRotation(this.cameraRotation);
        }

        // Turns on the "denoise" parameter whenever the camera reports it, except on one device
        // model.
        if (!"C1904".equals(Build.DEVICE))
            {
            if (parameters.get("denoise") != null)
                parameters.set("denoise", "denoise-on");
            }

        // Prefers continuous-video focus, then continuous-picture; if neither is supported, the
        // camera's default focus mode stays.
        final List<String> supportedFocusModes =
            parameters.getSupportedFocusModes();

        if (supportedFocusModes.contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        else if (supportedFocusModes.contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        CameraSwitcher.applyFrameRateSettings(parameters);

        boolean requestingQCIF = (preferredVideoWidth == 176 && preferredVideoHeight == 144);

        boolean qcifSupported = false;
        boolean qvgaSupported = false;
        List<Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
        	StringBuilder sb = new StringBuilder(50);
	        Iterator<Size> itr = sizes.iterator();
	        while (itr.hasNext()) {
	            Size ss = itr.next();
	            sb.append(ss.width).append('x').append(ss.height).append(", "); 
				if (ss.width == 176 && ss.height == 144)
					qcifSupported = true;
				if (ss.width == 320 && ss.height == 240)
					qvgaSupported = true;
	        }
        	Log.d(TAG, "supported preview sizes: " + sb.toString());
	    }

        // For example, a 176x144 request on a camera that lists 320x240 but not 176x144 becomes
        // 320x240. The preference keeps that value for later rebuilds.
        if (requestingQCIF && !qcifSupported && qvgaSupported)
        {
        	Log.d(TAG, "createCamera: QCIF is not supported by this camera, switch to QVGA");
        	preferredVideoWidth = 320;
    		preferredVideoHeight = 240;
        }
        
        Log.d(TAG, "createCamera: parameters below");
        Log.d(TAG, parameters.flatten());
        int previewFormat = parameters.getPreviewFormat();
        Log.d(TAG, "createCamera: preferred res: " +
        	preferredVideoWidth + "x" +
        	preferredVideoHeight + ", previewFormat=" +
        	previewFormat);
        
       	parameters.setPreviewSize(preferredVideoWidth, 
       		preferredVideoHeight);

       	// On failure the size is forced to 176x144 and applied again, unless the preferred width
       	// is 176 or the preferred height is 144. A throw from that second attempt leaves
       	// createCamera. Otherwise the failure is only logged and the camera keeps its earlier
       	// parameters.
       	try
       	{
       		mCamera.setParameters(parameters);
       	}
       	catch (RuntimeException e)
       	{
       		e.printStackTrace();
        	Log.d(TAG, "createCamera: setParameters: failed to set params try to force QCIF");
        	
        	//try to fall back to QCIF
        	if (preferredVideoWidth != 176 && preferredVideoHeight != 144)
        	{
    	       	parameters.setPreviewSize(176, 144);
    	       	mCamera.setParameters(parameters);
        	}
       	}
    	Log.d(TAG, "createCamera: setParameters: done");

        try {
        	mCamera.setPreviewDisplay(mHolder);
        } catch (IOException exception) {
        	exception.printStackTrace();
            // Releases the camera before throwing, so it is not left open without a display.
            mCamera.release();
            mCamera = null;
            throw new IllegalStateException ("The preview display cannot be set on the camera");
        }
    	Log.d(TAG, "createCamera: setPreviewDisplay: done");

        // Read back from the camera, so mWidth and mHeight reflect what was really applied,
        // including the 176x144 fallback.
        Size previewSize = mCamera.getParameters().getPreviewSize();
        this.mWidth = previewSize.width;
        this.mHeight = previewSize.height;
    	Log.d(TAG, "size: " + mWidth + "x" + mHeight + " (preferred: " + preferredVideoWidth + "x" + preferredVideoHeight + ")");

    	Log.d(TAG, "preview size: " +
                mWidth + "x" +
                mHeight);

        if (this.videoInListener != null)
            this.videoInListener.onResolutionChanged(mWidth, mHeight);

        this.mFormat = translatePixFmt(mCamera.getParameters().getPreviewFormat());
        Log.d(TAG, "PixelFormat: " + mFormat);

        //create callback buffer pool
        //The size of the buffer should be the size of the image
        int bufSize;
        // Buffer size is width times height times bits per pixel over 8; for example, 320x240 at
        // 12 bits per pixel gives 115200 bytes.
        PixelFormat pixelFormat = new PixelFormat();
        PixelFormat.getPixelFormatInfo(parameters.getPreviewFormat(), pixelFormat);

        // On these four device models, fixed sizes replace the formula for three known
        // resolutions; other resolutions still use the formula.
        if ("d2mtr".equals(Build.DEVICE) || "d2can".equals(Build.DEVICE) || "d2usc".equals(Build.DEVICE) || "d2vzw".equals(Build.DEVICE)) {
            if ((mWidth == 320) && (mHeight == 240))
                bufSize = 118784;
            else if ((mWidth == 640) && (mHeight == 480))
                bufSize = 462848;
            else if ((mWidth == 176) && (mHeight == 144))
                bufSize = 40960;
            else
                bufSize = (mWidth * mHeight * pixelFormat.bitsPerPixel) / 8;
        } else
            bufSize = (mWidth * mHeight * pixelFormat.bitsPerPixel) / 8;
        Log.d(TAG, "bufSize=" + bufSize);
        // With two buffers queued, the camera can fill one while onPreviewFrame works on the
        // other. onPreviewFrame re-queues each buffer once it is done.
        for (int i = 0; i < 2; i++)
            mCamera.addCallbackBuffer(new byte[bufSize]);

        //initialize the frame buffer in C to be ready to use
        videoFrameHandler.init(bufSize, mWidth, mHeight, mFormat);
    }

    /**
     * Only format 17 gets a name; any other id becomes "unk" plus the number, for example 20
     * becomes "unk20".
     */
    private String translatePixFmt(int pixFmt) {
        switch (pixFmt) {
            // format id 17 is passed on as I420
            case 17: return "I420";
            default: return "unk" + pixFmt;
        }
    }

    private void setPreviewCallbackWithBuffer() {
    	Log.d(TAG, "setPreviewCallbackWithBuffer");
        mCamera.setPreviewCallbackWithBuffer(this);
    	Log.d(TAG, "setPreviewCallbackWithBuffer: done");
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
    	// Fires onCameraReady once per start or rebuild. A listener throw is caught so it cannot
    	// stop frame forwarding.
    	if (notifyOnNextFrame)
		{
    		notifyOnNextFrame = false;
			if (this.videoInListener != null)
			{
				try
				{
					this.videoInListener.onCameraReady();
				}
				catch (Throwable th)
				{
					th.printStackTrace();
				}
			}
       	}
    	try
    	{
        	if (this.videoFrameHandler != null)
        	{
        	    // Facing is passed as 1 for the front camera and 0 for the back.
        	    int cameraFacingOut = this.useFrontCamera ? 1 : 0;
        	    int videoInRotationOut = this.getVideoInRotation();
        		this.videoFrameHandler.onVideoFrame(data,
        			true, videoInRotationOut, cameraFacingOut);
        	}

        	// The buffer is handed back only after the handler returns, so the handler must not
        	// keep data. After an exception the handler is dropped and this buffer is not queued
        	// again.
        	camera.addCallbackBuffer(data);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		this.videoFrameHandler = null;
    	}
    }

    @Override
	public void onPhoneOrientationChanged(int rotation)
    {
		// Only stores the rotation for getVideoInRotation; the rest just logs.
		this.activityRotation = rotation;

		int displayOrientation = getDisplayRotation();

    	Log.d(TAG, " onPhoneOrientationChanged : " +
    		"activityRotation=" + this.activityRotation +
    		", useFrontCamera=" + this.useFrontCamera +
    		", cameraRotation=" + this.cameraRotation +
    		", videoInRotation=" + this.getVideoInRotation() +
    		", displayOrientation=" + displayOrientation +
    		", videoInListener=" + this.videoInListener);
    }

    private int getDisplayRotation()
    {
		// Without a listener the display rotation counts as 0.
		if (this.videoInListener == null)
			return 0;

		return this.videoInListener.getDisplayRotation();

    }

	/**
	 * Subtracts the adjusted activity rotation from cameraRotation and adds 360 if the result is
	 * negative. For example, with cameraRotation 90, display rotation 0 and activity 90, the back
	 * camera gives 0. The front camera turns 90 into 270, giving -180 and then 180. With display
	 * ROTATION_90, an activity of 270 becomes 180, giving -90 and then 270.
	 */
	public int getVideoInRotation()
    {
		//for front camera, we need ensure to get the mirror effect
		int activityRotation = this.activityRotation;
		int displayOrientation = getDisplayRotation();
		
		if (displayOrientation == Surface.ROTATION_90)
		{
			if (activityRotation == 0 || activityRotation == 180)
				activityRotation += 90;
			else
				activityRotation -= 90;
		
		}
		else
		if (this.useFrontCamera && (this.activityRotation != 0) &&
			(this.activityRotation != 180))
			activityRotation = (this.activityRotation + 180) % 360;

		int rotation = this.cameraRotation - activityRotation;

		return (rotation < 0) ? rotation + 360 : rotation;
    }
}
