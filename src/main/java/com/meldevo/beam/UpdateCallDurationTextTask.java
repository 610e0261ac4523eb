/*
 * Copies the text last formatted by the duration timer into the overlay's duration label.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class UpdateCallDurationTextTask extends RunnableTask {
final CallDurationTimerTask owner;
/**
 * @param callDurationTimerTask
 */
UpdateCallDurationTextTask(CallDurationTimerTask callDurationTimerTask) {
	owner = callDurationTimerTask;
}

@Override
public void doRun() {
	owner.activity.durationText.setText(owner.durationText.toString());
}
}
