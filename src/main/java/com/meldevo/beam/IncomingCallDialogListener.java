/*
 * Maps the buttons of the incoming-call dialog onto the activity. Positive accepts the call,
 * except that a video call first shows a wait dialog. Negative ends the call. Cancelling ends the
 * call only when it has already been accepted.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.beam.dialog.DialogCallback;

class IncomingCallDialogListener implements DialogCallback {
final IncomingCallWhileOnCSActivity activity;
/**
 * @param incomingCallWhileOnCSActivity
 */
IncomingCallDialogListener(IncomingCallWhileOnCSActivity incomingCallWhileOnCSActivity) {
	activity = incomingCallWhileOnCSActivity;
}

/*
 * (non-Javadoc)
 *
 * @see com.meldevo.beam.dialog.DialogCallback#onPositive(android.content
 *      .DialogInterface, int)
 */

@Override
public void onPositive(DialogInterface dialog, int which) {
	// A video call shows the activity's wait dialog here instead of calling acceptCall directly.
	if (activity.isVideoCall) {
		activity.showWaitDialog();
	} else {
		activity.acceptCall();
	}
}

/*
 * (non-Javadoc)
 *
 * @see com.meldevo.beam.dialog.DialogCallback#onNegative(android.content
 *      .DialogInterface, int)
 */

@Override
public void onNegative(DialogInterface dialog, int which) {
	// The negative button always ends the call, accepted or not.
	activity.endCall();

}

/*
 * (non-Javadoc)
 *
 * @see com.meldevo.beam.dialog.DialogCallback#onNeutral(android.content
 *      .DialogInterface, int)
 */

@Override
public void onNeutral(DialogInterface dialog, int which) {
	/* Neutral button absent */
}

/*
 * (non-Javadoc)
 *
 * @see com.meldevo.beam.dialog.DialogCallback#onCancel(android.content
 *      .DialogInterface)
 */

@Override
public void onCancel(DialogInterface dialog) {
	// A cancelled dialog for a call that was not yet accepted does nothing here.
	if (activity.accepted) {
		activity.endCall();
	}
}
}
