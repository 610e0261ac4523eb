package com.meldevo.beam;

import android.graphics.Bitmap;
import android.view.View;

import com.meldevo.utils.RunnableTask;

/**
 * Runs on the UI thread and does nothing once the fragment has no view. A null bitmap falls back
 * to initAsFile.
 */
class BitmapDisplayTask extends RunnableTask {
    final BitmapCaptureTask capture;
    final Bitmap bitmap;

    BitmapDisplayTask(BitmapCaptureTask task, Bitmap preview) {
        capture = task;
        bitmap = preview;
    }

    @Override
    public void doRun() {
        View root = capture.owner.getView();
        if (root != null) {
            if (bitmap == null) {
                capture.owner.initAsFile(root);
            } else {
                capture.owner.showImagePreview(bitmap, root);
            }
        }
    }
}
