/*
 * Shows a small dialog-style window at the top of the screen, also over the lock screen, while
 * VoiceCallHandler has a foreground call and another number, passed to start, is calling. onStart
 * subscribes to system call-state changes and to the app's telephony listener, then calls
 * showCallInfo to fill in names and start a duration timer. onStop undoes all three, so the timer
 * and listeners live only while the window is visible. The end-call button hangs up all calls and
 * closes. The window closes itself when there is no foreground call or on errors, and it posts
 * FinishCallOverlayTask when the telephony state becomes 0.
 */
package com.meldevo.beam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.PhoneFormatter;
import com.meldevo.utils.TaskScheduler;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyServiceListener;

/**
 * Overlay shown for an incoming call while an HD call is in progress
 */
public class IncomingCallOverlayActivity extends OblafenActivity implements
		View.OnClickListener, TelephonyServiceListener {

	private String phoneNumber;
	/**
	 * One listener per activity, built with this activity. onStart registers it and onStop removes
	 * it with LISTEN_NONE.
	 */
	private final CallStateFinishListener phoneStateListener = new CallStateFinishListener(
			this);
	/**
	 * Null when no timer runs; cancelTimer resets it so that repeated onStart calls never leave
	 * two timers scheduled.
	 */
	private CallDurationTimerTask durationTimer;
	TextView durationText;
	private TextView remoteNameText;
	private TextView endCurrentText;

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the context may not be an activity.
	 */
	public static void start(Context context, String phoneNumber) {
		Intent i = new Intent(context, IncomingCallOverlayActivity.class);
		i.putExtra("EXTRA_PHONE_NUMBER", phoneNumber);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		// The window shows over the keyguard and ignores cheek presses, and it is pinned to the
		// top centre.
		params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
		params.gravity = Gravity.TOP | Gravity.CENTER;
		getWindow().setAttributes(params);
		// Not touch-modal: touches outside the window go to whatever is behind it. Clearing the
		// dim flag leaves that screen undarkened.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(com.technologyservices.cme.R.layout.incoming_call_overlay);

		phoneNumber = getIntent().getStringExtra("EXTRA_PHONE_NUMBER");
		durationText = (TextView) findViewById(com.technologyservices.cme.R.id.incoming_call_overlay_duration_txt);
		remoteNameText = (TextView) findViewById(com.technologyservices.cme.R.id.incoming_call_overlay_remote_name);
		endCurrentText = (TextView) findViewById(com.technologyservices.cme.R.id.incoming_call_overlay_end_current_txt);
		View endCall = findViewById(com.technologyservices.cme.R.id.incoming_call_overlay_end_call_btn);
		endCall.setOnClickListener(this);
		TextView onHoldText = (TextView) findViewById(com.technologyservices.cme.R.id.incoming_call_overlay_on_hold_text);
		Animation animation = AnimationUtils.loadAnimation(this, com.technologyservices.cme.R.anim.glow);
		onHoldText.startAnimation(animation);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// "phone" is the value of Context.TELEPHONY_SERVICE. A failure here is only printed,
			// and the app listener is still added.
			TelephonyManager tm = (TelephonyManager) getSystemService("phone");
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		OblafenController.getInstance().getOblafenListener().addTelephonyListener(this);
		showCallInfo();
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService("phone");
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cancelTimer();
		OblafenController.getInstance().getOblafenListener().removeTelephonyListener(this);
	}

	private void cancelTimer() {
		if (durationTimer != null) {
			durationTimer.cancel();
			durationTimer = null;
		}
	}

	/**
	 * Two levels of handling: a failed name lookup falls back to the formatted number and still
	 * starts the timer, while any other failure closes the overlay.
	 */
	private void showCallInfo() {
		try {
			MMtelSession session = VoiceCallHandler.getInstance()
					.getForegroundCall2();
			if (session == null) {
				finish();
				return;
			}
			try {// try to get name
				// The top name belongs to the incoming number from the intent. The end-current
				// text names the remote party of the foreground call.
				String phoneToDisplay = phoneNumber;
				String protocol = ContactHelper.toSipUri(phoneNumber);
				Uri uri = new Uri(protocol, phoneToDisplay);
				Contact contact = ContactHelper.getContactByAndroidUri(
						getContentResolver(), uri);
				remoteNameText.setText(contact.displayName);
				uri = new Uri(session.getRemoteURI(), session.getRemoteDisplayName());
				contact = ContactHelper.getContactByAndroidUri(getContentResolver(), uri);
				String text = getString(
						com.technologyservices.cme.R.string.incoming_call_overlay_end_current_call,
						contact.displayName);
				endCurrentText.setText(text);
			} catch (Exception e) {
				e.printStackTrace();
				remoteNameText.setText(PhoneFormatter.formatDisplayNumber(phoneNumber, phoneNumber));
			}
			// showCallInfo runs on every onStart, so any earlier timer is cancelled before it is
			// replaced.
			cancelTimer();
			durationTimer = new CallDurationTimerTask(this, session);
			// The text is set once directly, so the field already shows a value before the task is
			// handed to TaskScheduler.
			durationText.setText(durationTimer.getCallDurationText());
			TaskScheduler.getInstance().schedule(durationTimer, 0, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			finish();// fail safe 2
		}
	}

	public void onClick(View v) {
		if (v.getId() == com.technologyservices.cme.R.id.incoming_call_overlay_end_call_btn) {
			// Ends every call, not only the foreground one.
			VoiceCallHandler.getInstance().hangUpAllCalls();
			finish();
		}

	}

	// ----------------------------------------------------------------------------------
	// TelephonyServiceListener
	// ----------------------------------------------------------------------------------

	public void onTelephonyStateChanged(int newState) {
		final int TELEPHONY_STATE_UNINITIALIZED = 0;
		// Only state 0 closes the overlay. Posting through uiHandler runs the finish on that
		// handler's thread rather than inside the callback.
		if (newState == TELEPHONY_STATE_UNINITIALIZED) {
			uiHandler.post(new FinishCallOverlayTask(this));
		}
	}

	/**
	 * The other listener events are ignored here.
	 */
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
}
