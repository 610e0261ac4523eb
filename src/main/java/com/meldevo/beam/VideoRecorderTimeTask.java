/*
 * Self-rescheduling timer for the recorder fragment. Each run computes the ms elapsed since
 * recordStartTime, updates the time label and reposts itself one second later. It stops
 * rescheduling once the fragment is detached, has no view, is finishing or has no recorder. When
 * the elapsed time reaches the limit, it calls stopRecording instead.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

/**
 * Update progress ui
 */
class VideoRecorderTimeTask extends RunnableTask {
    final VideoRecorderFragment fragment;

    VideoRecorderTimeTask(final VideoRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void doRun() {
        Activity activity = fragment.getActivity();
        if (activity != null && fragment.getView() != null && !activity.isFinishing() && fragment.recorder != null) {
            long recStart = fragment.recordStartTime;
            long now = System.currentTimeMillis();
            long diff = now - recStart;
            Log.log("VideoRecorderActivity: updateTimeTask: ",
                    ((int) (((float) diff) / VideoRecorderFragment.maxDurationMs * 100.0F)), " millis = ", diff);
            // A limit of zero or less means unlimited: elapsed time only, with no auto-stop.
            if (VideoRecorderFragment.maxDurationMs > 0) {
                fragment.timeText.setText(UiCommons.formatDuration(diff)
                        + " / " + UiCommons.formatDuration(VideoRecorderFragment.maxDurationMs));
                if (diff >= VideoRecorderFragment.maxDurationMs) {
                    fragment.stopRecording();
                    // Returns without reposting; stopRecording also removes any pending run.
                    return;
                }
            } else {
                fragment.timeText.setText(UiCommons.formatDuration(diff));
            }
            fragment.handler.postDelayed(this, 1000);
        }
    }
}
