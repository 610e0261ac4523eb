/*
 * Full-screen prompt shown while a second call rings, letting the user decline it, answer it and
 * keep the current call, or answer it and end the current call. launch starts it from the activity
 * in front, or schedules a one-shot pending intent through the app context when no activity is in
 * front. onCreate fetches the telephony service and its ringing call, finishing at once if either
 * is unavailable, then fills in the caller name, number and avatar. Between onStart and onStop the
 * activity is a registered telephony listener with a sound playing. Any telephony state other than
 * 2 posts a finish task, and every button click finishes the activity after acting.
 */
package com.meldevo.beam;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.Uri;
import oblafen.mmtel.AlreadyOnCallException;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

/** 
* IncomingSecondaryCall
*/ 
public class IncomingSecondaryCallActivity extends OblafenActivity implements
		View.OnClickListener, TelephonyServiceListener {

	/**
	 * Set once in onCreate and read later by the click handlers.
	 */
	private TelephonyService telephony;
	private MMtelSession ringingCall;
	private boolean active = true;
	
	/**
	 * Starts this activity, through a pending intent when no activity is in front.
	 */
	public static void launch() {
		// A null front activity means nothing of the app is visible, so the application context is
		// used and the start is scheduled rather than made directly.
		Context context = ActivityTracker.getCurrentActivity();
		boolean isPending = (context == null);
		if(isPending)
			context = ActivityTracker.getAppContext();
		
		Intent intent = new Intent(context, IncomingSecondaryCallActivity.class);
		// NO_HISTORY keeps the prompt off the back stack, so it is dropped once the user leaves
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Without a front activity the intent is wrapped in a one-shot pending intent with request
		// code -1 and handed to ActivityTracker.scheduleAlarm; otherwise it starts immediately.
		if(isPending)
			ActivityTracker.scheduleAlarm(context, PendingIntent.getActivity(context, -1, intent, PendingIntent.FLAG_ONE_SHOT));
		else
			context.startActivity(intent);
	}

	@Override
	public void onDestroy() {
		Log.log("IncomingSecondaryCallActivity: onDestroy:");
		super.onDestroy();
		
		// The same stopSound(-100) call as in onStop and rejectCall.
		SoundEffectController.getInstance().stopSound(-100);
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		Log.log("IncomingSecondaryCallActivity: onCreate:");
		super.onCreate(icicle);
		setContentView(R.layout.incoming_secondary_voice_call);
		
		// Show over the lock screen, turn the screen on and keep it on
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		lp.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		lp.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		// Also ignores touches from a cheek pressed against the screen during the call.
		lp.flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
		getWindow().setAttributes(lp);
		// Clears dimming, so whatever lies underneath keeps full brightness.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		findViewById(R.id.secondary_accept_end_button).setOnClickListener(this);
		findViewById(R.id.secondary_accept_hold_button).setOnClickListener(this);
		findViewById(R.id.secondary_decline_button).setOnClickListener(this);
		
		try{
			// Any failure here prints the trace and finishes; the button listeners above are
			// already attached by then.
			telephony  = (TelephonyService) OblafenController.getInstance().getService2("telephony");
			ringingCall = telephony.getRingingCall();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		// With no ringing call there is nothing to answer, so the prompt closes before caller
		// details are read.
		if (ringingCall == null) {
			finish();
			return;
		}
		
		Uri uri = new Uri(ringingCall.getRemoteURI(), ringingCall.getRemoteDisplayName());
		Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(), uri);
		TextView text = (TextView) findViewById(R.id.contact_name);
		// When the display name and phone number compare equal after normalizeNumber, the contact
		// has no separate name, so the name row is hidden and the number is not shown twice.
		if (ContactHelper.normalizeNumber(contact.displayName).equals(ContactHelper.normalizeNumber(uri.getPhoneNumber()))) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(contact.displayName);
		}
		((TextView) findViewById(R.id.contact_phone)).setText(uri.getPhoneNumber());
		((ImageView) findViewById(R.id.contact_avatar)).setImageBitmap(ContactHelper.getContactAvatar(contact, true, false, this));
	}
	

	@Override
	public void onStart() {
		Log.log("IncomingSecondaryCallActivity: onStart:");
		super.onStart();

		// Added here and removed in onStop, so state changes arrive only while the activity is
		// started.
		OblafenController.getInstance().getListener().addTelephonyListener(this);
		SoundEffectController.playQuietSound(7);
	}
		
	@Override
	public void onStop() {
		Log.log("IncomingSecondaryCallActivity: onStop:");
		super.onStop();
		
		OblafenController.getInstance().getListener().removeTelephonyListener(this);
		SoundEffectController.getInstance().stopSound(-100);
	}	
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		
		// The accept-hold button passes false so the current call is kept, and the accept-end
		// button passes true so it ends.
		if (vid == R.id.secondary_decline_button) {
			rejectCall();
		} else if (vid == R.id.secondary_accept_hold_button) {
			answerCall(false);
		} else if (vid == R.id.secondary_accept_end_button) {
			answerCall(true);
		}
		
		// Runs after every click, including clicks on ids not matched above.
		finish();
	}

	private void rejectCall() {
		Log.log("IncomingSecondaryCallActivity: rejectCall:");
		
		try {
			// The sound stops before the reject; an exception from either call is printed and
			// swallowed, and onClick still finishes.
			SoundEffectController.getInstance().stopSound(-100);
			telephony.rejectCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void answerCall(boolean endActiveCall) {
		// 0: audio-only call
		if(ringingCall.getVideoMediaType() == 0)
		{
			// For an audio-only call the service answers it and placeHdCall is then started with
			// the remote URI; AlreadyOnCallException is ignored, and an offline service shows the
			// offline dialog.
			telephony.answerCall(endActiveCall, false);
			try {
				DialerInCallActivity.placeHdCall(this, ringingCall.getRemoteURI(), 0);
			} catch (AlreadyOnCallException e) {
				
			} catch (ServiceOfflineException e) {
				BeamDialog.showServiceOfflineDialog(this);
			}
		} else {
			// Any other media type goes through placeCsCallDirectly with a Uri built from the
			// remote URI alone.
			UiCommons.placeCsCallDirectly(this, new Uri(ringingCall.getRemoteURI()), endActiveCall);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on both key down and key up, so the prompt can be left only through one
		// of its buttons.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * These listener callbacks are required by TelephonyServiceListener and do nothing here.
	 */
	@Override
	public void onCallDiverted(String mediaType, String from, String to) {
		
	}
	
	@Override
	public void onRemoteCallStateChanged() {
		
	}
	
	@Override
	public void onCallReplaced() {
		
	}
	
	@Override
	public void onSpeakerStateChanged(boolean isSpeakerOn,
			boolean isSpeakerBtnVisible) {
		
	}
	
	@Override
	public void onTelephonyStateChanged(int state) {
		Log.logToSinks("IncomingSecondaryCallActivity: onTelephonyStateChanged: state=", state);

		// Only state 2 keeps the prompt open; for every other state the finish runs through
		// uiHandler instead of here.
		if (state != 2) {
			uiHandler.post(new IncomingSecondaryCallFinishTask(this));
		}
	}
}
