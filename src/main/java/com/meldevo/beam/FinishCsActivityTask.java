/*
 * Finishes the incoming-call-while-on-CS activity when its doRun method is invoked.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class FinishCsActivityTask extends RunnableTask {
final IncomingCallWhileOnCSActivity activity;
/**
 * @param incomingCallWhileOnCSActivity
 */
FinishCsActivityTask(IncomingCallWhileOnCSActivity incomingCallWhileOnCSActivity) {
	activity = incomingCallWhileOnCSActivity;
}
@Override
public void doRun() {
	activity.finish();
}
}
