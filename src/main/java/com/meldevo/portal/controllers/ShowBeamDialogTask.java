/*
 * Task that shows BeamDialog's video call codec error toast for the stored code, using
 * ActivityTracker's context rather than an activity passed in.
 */
package com.meldevo.portal.controllers;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.utils.RunnableTask;

class ShowBeamDialogTask extends RunnableTask {
    final VoiceCallHandler parent;
    final int code;

    ShowBeamDialogTask(final VoiceCallHandler parent, final int code) {
        this.parent = parent;
        this.code = code;
    }

    @Override
    public void doRun() {
        BeamDialog.showVideoCallCodecErrorToast(ActivityTracker.getContext(), code);
    }
}
