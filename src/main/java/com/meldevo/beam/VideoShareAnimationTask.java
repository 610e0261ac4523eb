/*
 * RotationHelper turns the given width and height into start and end angles, and one rotation
 * animation built from them is started on five video-share controls. Because all views share the
 * same AnimationSet, they turn together. It touches views, so it must run on the UI thread.
 */
package com.meldevo.beam;

import android.view.animation.AnimationSet;

import com.meldevo.utils.RotationHelper;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * Rotates the control buttons
 */
class VideoShareAnimationTask extends RunnableTask {
    final VideoShareActivity activity;
    final int width;
    final int height;

    VideoShareAnimationTask(final VideoShareActivity activity, final int width, final int height) {
        this.activity = activity;
        this.width = width;
        this.height = height;
    }

    @Override
    public void doRun() {
        float[] angles = RotationHelper.getRotationAngles(width, height, true);
        AnimationSet animation = RotationHelper.createRotationAnimation(angles[0], angles[1]);
        activity.findViewById(R.id.videofs_switch_cam_text).startAnimation(animation);
        activity.findViewById(R.id.videofs_end_button).startAnimation(animation);
        activity.findViewById(R.id.videofs_remove_video_text).startAnimation(animation);
        activity.findViewById(R.id.videofs_speaker_text).startAnimation(animation);
        activity.findViewById(R.id.videofs_send_file_text).startAnimation(animation);
    }
}
