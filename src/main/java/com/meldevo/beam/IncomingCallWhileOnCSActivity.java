/*
 * Asks the user, through dialog 1, whether to accept or decline a ringing HD call taken from the
 * telephony controller, naming the caller's contact. onCreate stores the session, remoteUri and
 * remoteContact; the dialog and the package-level call methods all read these. acceptCall accepts
 * and opens the HD dialer, and endCall declines. showWaitDialog swaps to progress dialog 2 and
 * schedules CsCallTimeoutTask, and launchCall places a CS call to the caller. A telephony
 * listener, registered between onResume and onPause, posts FinishCsActivityTask on any state other
 * than 2.
 */
package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyServiceListener;

/**
 * launch dialog to accept or decline an incoming hd call when on cs call
 * 
 * shows a "wait dialog" while the chosen action takes effect
 */
public class IncomingCallWhileOnCSActivity extends OblafenActivity implements
		TelephonyServiceListener {

	private Uri remoteUri;
	private Contact remoteContact;
	private MMtelSession session;
	/**
	 * Static, so it is shared by every instance: the delay in ms before CsCallTimeoutTask runs.
	 */
	private static int retryDelayMs = 1000;

	/**
	 * With foreceDialog the activity is launched in a new, separate task through a one-shot
	 * PendingIntent given to ActivityTracker.scheduleAlarm; otherwise it starts directly. Both
	 * paths take a 15000 ms screen wake lock.
	 */
	public static void start(Context context, boolean foreceDialog) {
		Intent intent = new Intent(context,
				IncomingCallWhileOnCSActivity.class);
		// Kept out of the recent-apps list.
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		if (foreceDialog) {
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, -1, intent,
					PendingIntent.FLAG_ONE_SHOT);
			ActivityTracker.scheduleAlarm(context, pi);
		} else {
			context.startActivity(intent);
		}
		UiCommons.acquireScreenWakeLock(context, 15000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			session = OblafenController.getInstance().getTelephony()
					.getRingingCall();
			// A ringing call gives the Uri and contact that the dialog and the call methods use;
			// without one the screen is closed.
			if (session != null) {
				remoteUri = new Uri(session.getRemoteURI(), session
						.getRemoteDisplayName());
				remoteContact = ContactHelper.getContactByAndroidUri(
						getContentResolver(), remoteUri);
			} else {// fail safe
				finish();
			}
			ActivityTracker.postDelayedRefresh(500);
			showDialog(1);
		} catch (Exception e) {
			e.printStackTrace();
			finish();// fail safe
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while the controller is connecting or connected, the same check that
		// onPause uses before removing it.
		if (OblafenController.isConnectingOrConnected()) {
			OblafenController.getInstance().getOblafenListener().addTelephonyListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (OblafenController.isConnectingOrConnected()) {
			OblafenController.getInstance().getOblafenListener().removeTelephonyListener(this);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		try {
			if (id == 1) {
				return createIncomingDialog();
			} else if (id == 2) {
				return createProgressDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();// fail safe 2
		}
		return null;
	}

	private Dialog createProgressDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(com.technologyservices.cme.R.string.dialog_wait));
		return dialog;
	}

	/* package */final void acceptCall() {
		// A failure to stop the sound is only printed, and the accept still goes ahead.
		try {
			SoundEffectController.getInstance().stopSound(-100);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
				finish();
				return;
			}
		}
		try {
			accepted = false;
			// Accepts the invitation and then opens the HD call screen for the caller's number.
			// Errors are printed, and the screen closes either way.
			VoiceCallHandler.getInstance().acceptInvitation(false);
			DialerInCallActivity.placeHdCall(this, remoteUri.getNumber(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	/* package */final void showWaitDialog() {
		try {
			SoundEffectController.getInstance().stopSound(-100);
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e2) {
				e2.printStackTrace();
				return;
			}
		}
		try {
			accepted = false;
			// The question dialog is replaced by the progress dialog, and CsCallTimeoutTask is
			// scheduled after retryDelayMs, 1000 ms by default. The screen itself stays open.
			dismissDialog(1);
			showDialog(2);
			TaskScheduler.getInstance().schedule(new CsCallTimeoutTask(this),
					retryDelayMs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* package */final void launchCall() {
		UiCommons.placeCsCallDirectly(this, remoteUri, true);
	}

	/* package */final void endCall() {
		// Declines the ringing invitation and closes.
		VoiceCallHandler.getInstance().declineInvitation();
		finish();
	}

	private AlertDialog createIncomingDialog() {
		// Media type 3 selects the video label, and any other value selects the voice label.
		// isVideoCall keeps the result.
		isVideoCall = session.getVideoMediaType() == 3;
		String callType = isVideoCall ? getString(com.technologyservices.cme.R.string.hd_video_call_term_full_name)
				: getString(com.technologyservices.cme.R.string.hd_call_term_full_name);
		String title = String.format(
				getString(com.technologyservices.cme.R.string.incoming_voice_call_title), callType);
		String message = String.format(
				getString(com.technologyservices.cme.R.string.incoming_call_incs_message), callType,
				remoteContact.displayName);
		// keep only the first line of the message
		if (BeamApp.getOblafenConfig().singleLineCallMessage) {
			// The message must contain '\n'; e.g. "A\nB" becomes "A". Without one, substring
			// throws, and onCreateDialog closes the screen.
			message = message.substring(0, message.indexOf('\n'));
		}
		// IncomingCallDialogListener receives this activity, so the button chosen can act on it.
		return DialogHelper.createDialog(this, com.technologyservices.cme.R.drawable.dialog_icon, title,
				message, com.technologyservices.cme.R.string.incoming_voice_call_accept,
				com.technologyservices.cme.R.string.incoming_voice_call_decline, 0,
				new IncomingCallDialogListener(this), false);
	}

	// -------------------------------------------------------------------------------------
	// TelephonyServiceListener
	// -------------------------------------------------------------------------------------

	public void onTelephonyStateChanged(int newState) {
		Log.log("IncomingCallWhileOnCSActivity: onTelephonyStateChanged: newState=", (Integer)newState);
		final int TELEPHONY_STATE_CONNECTED = 2;
		// Any state other than 2 posts the finish task, not only a disconnect.
		if (newState != TELEPHONY_STATE_CONNECTED) {
			uiHandler.post(new FinishCsActivityTask(this));
		}
	}

	public void onCallReplaced() {
	}

	public void onSpeakerStateChanged(boolean isOn, boolean userDriven) {
	}

	public void onRemoteCallStateChanged() {
	}

	public void onCallDiverted(String number, String reason, String callType) {
	}

	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}

	/**
	 * Starts true; acceptCall and showWaitDialog set it to false.
	 */
	boolean accepted = true;
	boolean isVideoCall;
}
