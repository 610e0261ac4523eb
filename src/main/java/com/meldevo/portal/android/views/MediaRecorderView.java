/*
 * Shows a live camera preview on a surface and sizes the view to the chosen video resolution. The
 * surface holder callbacks drive it. When the surface is created, the view and its container get
 * the resolution's width. On the first size change the camera is opened, oriented, given the
 * preview size and started. When the surface is destroyed, the camera and any recorder are
 * released. The holder from surfaceChanged is stored for prepareCamera, so the camera is prepared
 * only after a surfaceChanged call.
 */
package com.meldevo.portal.android.views;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldevo.media.CameraSwitcher;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.PortalSettings;
import com.meldevo.utils.Log;

import java.io.IOException;

/**
 * Surface view class that is used to capture camera video.
 */
public class MediaRecorderView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private MediaRecorder recorder;
    /**
     * Each resolution array is {width, height}. getVideoResolution returns these shared static
     * arrays themselves, so writing into a returned array would change it for every later call.
     */
    private final static int[] VGA_RESOLUTION = { 640, 480 };
    private final static int[] D1_RESOLUTION = { 720, 480 };
    private final static int[] WIDESCREEN_RESOLUTION = { 800, 480 };
    private boolean useFrontCamera;
    private Camera camera;
    /**
     * The resolution last applied to the camera preview in prepareCamera.
     */
    private int[] previewSize;
    /**
     * Gate for updateLayoutWidth; while false, the view and its container keep their layout
     * widths.
     */
    private boolean adjustLayoutWidth;
    /**
     * Degrees passed to setDisplayOrientation on the non-Gingerbread path; the value 90 also
     * selects the portrait camera parameters.
     */
    private int displayOrientation;
    private View previewContainer;

    protected MediaRecorderView() {
        super(null);
    }

    /**
     * Update the layout width to exactly match the video resolution.
     */
    private void updateLayoutWidth() {
        if (adjustLayoutWidth) {
            // Assumes the parent lays this view out with RelativeLayout params; any other params
            // type throws ClassCastException here.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            ViewGroup.LayoutParams containerParams = previewContainer.getLayoutParams();
            final int[] resolution = getVideoResolution();
            // Only widths change and heights are left alone. With the setting "720x480" and the
            // rear camera, both this view and its container become 720 wide.
            params.width = resolution[0];
            containerParams.width = resolution[0];
            setLayoutParams(params);
            previewContainer.setLayoutParams(containerParams);
        }
    }

    /**
     * Returns the video resolution to use for recording. The front camera always uses VGA,
     * otherwise the configured maximum resolution is used.
     * 
     * @return the video size where index 0 is the width and index 1 is the height
     */
    private int[] getVideoResolution() {
        int[] size;
        if (useFrontCamera) {
            size = VGA_RESOLUTION;
        }
        else {
            // The setting must match exactly. A null value or any other string falls through to
            // the widescreen 800x480 size.
            String value = PortalSettings.getInstance().get("oblafen_videomail_max_resolution");
            if ("640x480".equals(value)) {
                size = VGA_RESOLUTION;
            }
            else if ("720x480".equals(value)) {
                size = D1_RESOLUTION;
            }
            else {
                size = WIDESCREEN_RESOLUTION;
            }
        }
        Log.log("MediaRecorderView: getVideoResolution: ", size[0], "x", size[1]);
        return size;
    }

    /**
     * Open the camera device and start the preview.
     *
     * @throws IOException if the preview display cannot be set
     */
    private void prepareCamera() throws IOException {
        Log.log("MediaRecorderView: prepareCamera: displayOrientation=", displayOrientation);

        // The camera is opened before any parameters are read, so every later step uses this
        // instance.
        camera = CameraSwitcher.openCamera(useFrontCamera);

        // From Gingerbread on, CameraSwitcher derives the orientation from the current activity
        // and the camera facing, not from displayOrientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            CameraSwitcher.setCameraDisplayOrientation(ActivityTracker.getCurrentActivity(), useFrontCamera, camera);
        }
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            camera.setDisplayOrientation(displayOrientation);
        }

        Camera.Parameters cameraParams = camera.getParameters();
        // An orientation of 90 degrees is treated as portrait.
        if (displayOrientation == 90) {
            CameraSwitcher.setCameraPortraitParameter(cameraParams);
        }
        Log.log("MediaRecorderView: camera: ", cameraParams.flatten());

        // The preview uses the same size as the recording resolution, so it matches the width set
        // in updateLayoutWidth.
        previewSize = getVideoResolution();
        cameraParams.setPreviewSize(previewSize[0], previewSize[1]);
        cameraParams.setPreviewFrameRate(30);
        camera.setParameters(cameraParams);
        // The preview display must be attached after the parameters are set and before
        // startPreview. holder is the one stored by surfaceChanged.
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    //
    // Methods from SurfaceHolder.Callback
    //

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.log("MediaRecorderView: surfaceCreated");
        // The layout is resized only here, not on later size changes.
        updateLayoutWidth();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.log("MediaRecorderView: surfaceDestroyed");
        // The recorder is released before the camera. Nulling both lets the next surfaceChanged
        // open the camera again.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            // The preview is stopped before the camera is released.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.log("CameraView: surfaceChanged: w=", width, ", h=", height);
        // The holder is stored first because prepareCamera attaches the preview to this field.
        this.holder = holder;
        // A non-null camera means it is already prepared, so repeated size changes do not reopen
        // it.
        if (camera == null) {
            try {
                prepareCamera();
            }
            catch (Exception e) {
                // Any exception, not only IOException, is logged and swallowed, so the callback
                // returns normally without a running preview.
                Log.logError(e, "Failed to prepare media recorder");
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
            }
        }
    }

}
