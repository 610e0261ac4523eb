/*
 * Refreshes the call-duration label of the incoming-call overlay once per timer run. Each run on
 * the timer thread checks the session state and cancels itself when the call is over. Otherwise it
 * formats the time since the session became active into the shared durationText buffer. It then
 * posts an UpdateCallDurationTextTask to the label view, so that task copies the buffer into the
 * label on the UI thread.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;

import java.util.TimerTask;

import oblafen.mmtel.MMtelSession;

class CallDurationTimerTask extends TimerTask {
final IncomingCallOverlayActivity activity;
final StringBuilder durationText = new StringBuilder();
/**
 * Start of the active call in milliseconds as given by the session; -1 means it has not been read
 * yet, and 0 or less makes getCallDurationText return null.
 */
private long activeTimestamp = -1;
private final MMtelSession session;

/**
 * @param incomingCallOverlayActivity
 * @param p_Session
 */
CallDurationTimerTask(IncomingCallOverlayActivity incomingCallOverlayActivity, MMtelSession p_Session) {
	activity = incomingCallOverlayActivity;
	session = p_Session;
	activeTimestamp = p_Session.getActiveTimestamp();
}

/*
 * (non-Javadoc)
 *
 * @see java.util.TimerTask#run()
 */

@Override
public void run() {
	try {
		// session states 1, 11 and 10 keep the timer running
		if (session == null
				|| (session.getState() != 1
						&& session.getState() != 11
						&& session.getState() != 10)) {
			Log.log(new Object[]{"UpdateCallDurationTask: run: session over,"
		        + " canceling task"});
			// Cancelling stops every later run of this task, so the label keeps its last text.
			cancel();
		}
		else {
			String s = getCallDurationText();
			// A null result means the call has no active timestamp yet, so nothing is posted and
			// the label stays unchanged.
			if (s != null && activity.durationText!=null) {
				activity.durationText.post(
						new UpdateCallDurationTextTask(this));
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}

}

final String getCallDurationText() {
	Log.log(new Object[]{"ChatActivity: getCallDurationText 0"});
	// Read again on each run until the session reports a timestamp, because the call may become
	// active after the task was created.
	if (activeTimestamp == -1) {
		Log.log(new Object[]{"ChatActivity: getCallDurationText 1"});
		activeTimestamp = session.getActiveTimestamp();
	}
	if ((activeTimestamp > 0)) {
		Log.log(new Object[]{"ChatActivity: getCallDurationText 4"});
		long timestamp = System.currentTimeMillis();
		// Example: 125000 ms since activation gives diff 125, seconds 5 and minutes 2, which
		// prints as 02:05; minutes wrap at 60, so 3725 seconds also prints as 02:05.
		int diff = (int) (timestamp - activeTimestamp) / 1000;
		int seconds = diff % 60;
		int minutes = (diff / 60) % 60;

		// formatted as mm:ss
		durationText.setLength(0);
		if (minutes < 10) {
			durationText.append('0');
		}
		durationText.append(minutes);
		durationText.append(':');
		if (seconds < 10) {
			durationText.append('0');
		}
		durationText.append(seconds);
		return durationText.toString();
	}
	return null;
}
}
