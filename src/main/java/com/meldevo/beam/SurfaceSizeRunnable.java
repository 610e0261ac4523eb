/*
 * Rotates the camera capture screen's switch-camera and close buttons. Angles computed by
 * RotationHelper from the stored width and height build one AnimationSet, which is started on both
 * buttons.
 */
package com.meldevo.beam;

import android.view.animation.AnimationSet;

import com.meldevo.utils.RotationHelper;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class SurfaceSizeRunnable extends RunnableTask {

    private final CameraCaptureActivity activity;
    private final int width;
    private final int height;

    SurfaceSizeRunnable(CameraCaptureActivity activity, int width, int height) {
        this.activity = activity;
        this.width = width;
        this.height = height;
    }

    @Override
    public void doRun() {
        float[] rotationSettings = RotationHelper.getRotationAngles(width, height, true);
        // Only the first two values of the returned angle array are passed on.
        AnimationSet set = RotationHelper.createRotationAnimation(rotationSettings[0],
                                                                    rotationSettings[1]);
        // Both buttons are given the same AnimationSet instance, not separate copies.
        activity.findViewById(R.id.camera_capture_switch_camera_button).startAnimation(set);
        activity.findViewById(R.id.camera_capture_close_button).startAnimation(set);
    }

}
