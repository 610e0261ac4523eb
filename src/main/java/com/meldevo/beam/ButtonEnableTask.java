/*
 * Switches the in-call speakerButton between active and inactive: it fades the button over 100 ms
 * and attaches or removes the activity as its click listener.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ButtonEnableTask extends RunnableTask {
    final DialerInCallActivity activity;
    private boolean enabled;

    public ButtonEnableTask(DialerInCallActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public void doRun() {
        if (this.enabled) {
            this.activity.speakerButton.animate().alpha(1.0F).setDuration(100L);
            this.activity.speakerButton.setOnClickListener(this.activity);
        } else {
            this.activity.speakerButton.animate().alpha(0.5F).setDuration(100L);
            this.activity.speakerButton.setOnClickListener(null);
        }

    }
}
