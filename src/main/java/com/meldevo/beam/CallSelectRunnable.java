/*
 * Task that, when run, sets the in-call activity's speaker button to the selected state captured
 * at construction.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class CallSelectRunnable extends RunnableTask {
    final DialerInCallActivity activity;

    final boolean selected;

    CallSelectRunnable(DialerInCallActivity ctx, boolean selected) {
        this.activity = ctx;
        this.selected = selected;
    }

    @Override
    public void doRun() {
        activity.speakerButton.setSelected(selected);
    }
}
