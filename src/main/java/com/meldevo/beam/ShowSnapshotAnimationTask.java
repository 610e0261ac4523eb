/*
 * Shows a loaded snapshot in the camera integration screen's image view and plays the opening
 * animation on it; LoadSnapshotTask posts this task only after it got a non-null bitmap.
 */
package com.meldevo.beam;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ShowSnapshotAnimationTask extends RunnableTask {

    private final LoadSnapshotTask loadTask;

    ShowSnapshotAnimationTask(LoadSnapshotTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void doRun() {
        ImageView snapshot =
            (ImageView) loadTask.activity.findViewById(R.id.cam_integration_image);
        snapshot.setImageBitmap(loadTask.imageData.bitmap);

        Animation anim =
            AnimationUtils.loadAnimation(loadTask.activity, R.anim.camera_snapshot_opening);
        snapshot.startAnimation(anim);
    }

}
