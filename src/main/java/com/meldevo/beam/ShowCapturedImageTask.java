/*
 * Switches the camera screen to preview mode once a photo exists. It shows the snap-again button
 * and separator, relabels and enables the take-photo button as send, hides the camera view and the
 * switch button, and shows the captured bitmap. With no captured bitmap it does nothing.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ShowCapturedImageTask extends RunnableTask
{
    final CameraCaptureActivity activity;

    ShowCapturedImageTask(CameraCaptureActivity cameraCaptureActivity)
    {
        activity = cameraCaptureActivity;
    }

    @Override
    public void doRun()
    {
        if (activity.capturedBitmap != null)
        {
            activity.snapAgainButton.setVisibility(View.VISIBLE);
            activity.buttonSeparator.setVisibility(View.VISIBLE);
            activity.takePhotoButton.setText(activity.getString(R.string.camera_capture_send_text));
            activity.takePhotoButton.setEnabled(true);
            activity.cameraView.setVisibility(View.GONE);
            activity.pictureView.setImageBitmap(activity.capturedBitmap);
            activity.pictureView.setVisibility(View.VISIBLE);
            activity.switchCameraButton.setVisibility(View.GONE);
        }
    }
}
