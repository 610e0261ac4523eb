/*
 * Loads a preview bitmap for a captured image from its path and posts the result through the
 * camera activity's UI handler: ShowSnapshotAnimationTask when a bitmap came back, or
 * ApplySnapshotTask when it did not.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class LoadSnapshotTask extends RunnableTask {

    final CameraIntegrationActivity activity;
    final ImageCaptureData imageData;

    LoadSnapshotTask(CameraIntegrationActivity activity, ImageCaptureData imageData) {
        this.activity = activity;
        this.imageData = imageData;
    }

    /**
     * Failure is reported by handing this task's image data to applySnapshot through the UI
     * handler.
     */
    public void notifyLoadFailed() {
        activity.uiHandler.post(new ApplySnapshotTask(this));
    }

    @Override
    public void doRun() {
        try {
            // The inner catch takes any Throwable, including errors, and leaves bitmap as it was,
            // so a failed decode reaches the null check below.
            try {
                imageData.bitmap = ActivityTracker.loadBitmapPreview(imageData.path, 460, 620);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (imageData.bitmap == null) {
                notifyLoadFailed();
            } else {
                activity.uiHandler.post(new ShowSnapshotAnimationTask(this));
            }
        } catch (Exception e) {
            Log.logError(e, new String[] { "CameraIntegrationActivity: failed to load bitmap" });
            notifyLoadFailed();
        }
    }

}
