/*
 * Finishes the incoming-call overlay activity when its doRun method is invoked.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class FinishCallOverlayTask extends RunnableTask {
final IncomingCallOverlayActivity activity;

/**
 * @param incomingCallOverlayActivity
 */
FinishCallOverlayTask(IncomingCallOverlayActivity incomingCallOverlayActivity) {
	activity = incomingCallOverlayActivity;
}

@Override
public void doRun() {
	activity.finish();
}
}
