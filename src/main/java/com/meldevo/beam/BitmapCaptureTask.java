package com.meldevo.beam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;

/**
 * Decodes the preview image at screen size, then hands the result to the UI thread.
 */
class BitmapCaptureTask extends RunnableTask {
    final PreviewFragment owner;

    BitmapCaptureTask(PreviewFragment fragment) {
        owner = fragment;
    }

    @Override
    public void doRun() {
        Activity activity = owner.getActivity();
        if (activity != null) {
            Bitmap bitmap = null;
            try {
                DisplayMetrics metrics = owner.getResources().getDisplayMetrics();
                bitmap = ActivityTracker.loadBitmapPreview(owner.imagePath, metrics.widthPixels, metrics.heightPixels);
            } catch (Throwable err) {
                err.printStackTrace();
            }
            if (!activity.isFinishing()) {
                activity.runOnUiThread(new BitmapDisplayTask(this, bitmap));
            }
        }
    }
}
