/*
 * Launches the waiting call when the timer fires and then finishes the activity.
 */
package com.meldevo.beam;

import java.util.TimerTask;

class CsCallTimeoutTask extends TimerTask {
final IncomingCallWhileOnCSActivity activity;
/**
 * @param incomingCallWhileOnCSActivity
 */
CsCallTimeoutTask(IncomingCallWhileOnCSActivity incomingCallWhileOnCSActivity) {
	activity = incomingCallWhileOnCSActivity;
}

/*
 * (non-Javadoc)
 *
 * @see java.util.TimerTask#run()
 */

@Override
public void run() {
	try {
		activity.launchCall();
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		// In finally, so the activity closes even if launchCall throws.
		activity.finish();
	}
}
}
