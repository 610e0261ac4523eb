/*
 * Keeps the camera capture view in step with device rotation. On a change of rotation it switches
 * the camera view between portrait and landscape and applies it, and on every call it passes the
 * old and new rotation to onSurfaceSized before storing the new value.
 */
package com.meldevo.beam;

import android.content.Context;

import com.meldevo.portal.android.views.WindowOrientationListener;
import com.meldevo.utils.Log;

class OrientationHandler extends WindowOrientationListener {

    final CameraCaptureActivity activity;

    public OrientationHandler(CameraCaptureActivity activity,
            Context context) {
        super(context);
        this.activity = activity;
        // The constructor runs the handler once with rotation 0, so the view is set to portrait if
        // the stored rotation differs.
        onOrientationChanged(0);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        Log.log("CameraCaptureActivity: onOrientationChanged: rotation=",
                orientation);
        if (activity.rotation != orientation) {
            // 0 and 180 count as portrait; every other value counts as landscape.
            if (orientation == 0 || orientation == 180) {
                activity.cameraView.setPortraitMode();
            } else {
                activity.cameraView.setLandscapeMode();
            }
            activity.cameraView.applyOrientation();

        }

        activity.onSurfaceSized(activity.rotation, orientation);
        activity.rotation = orientation;
    }

}
