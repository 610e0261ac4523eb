/*
 * Task that shows an alert over the activity hosting the audio recorder dialog. The alert is
 * titled with the info string and carries the recording error message, both read from the dialog's
 * string resources.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class RecordingErrorTask2 extends RunnableTask {

    RecordingErrorTask2(AudioRecorderDialog fragment) {
        this.fragment = fragment;
    }

    final AudioRecorderDialog fragment;

    @Override
    public void doRun() {
        ActivityTracker.showAlertDialog(fragment.getActivity(), fragment.getString(R.string.dialog_info), fragment.getString(R.string.audio_recorder_recording_error), true);
    }
}
