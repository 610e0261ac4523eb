/*
 * Dialog-styled prompt for the ringing call, with accept and decline buttons. launch starts it in
 * a new task hidden from recents and slides it up over the activity in front. onCreate loads the
 * telephony service and the ringing call, finishing if either is missing, and shows the caller
 * name. Accepting sets pendingAction to "acceptCall" and checks the camera permission; the call is
 * answered in acceptCallGranted only when setGrantedPermission receives the Camera type, either at
 * once below API 23 or after the request result. Declining, or stopping while still undecided with
 * no accept waiting, hangs up the ringing call by session id.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.ServiceOfflineException;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.SoundEffectController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;

import oblafen.Uri;
import oblafen.mmtel.AlreadyOnCallException;
import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

/***
 *  This class is used to show the incoming video call over VoWIFI dilaogue
 * 
 */
public class IncomingVideoOverVowifiActivity extends OblafenActivity implements View.OnClickListener, TelephonyServiceListener {
	/**
	 * Starts true and is cleared by acceptCallGranted and rejectCall; while it is true, onStop
	 * hangs up unless pendingAction is "acceptCall".
	 */
	private boolean acceptPending = true;
	/**
	 * Set from PermissionController.isNeverAskAgain when a requested permission comes back denied.
	 */
	boolean permissionDenied = false;
	/**
	 * Holds "acceptCall" from the accept click until setGrantedPermission consumes it and resets
	 * it to null.
	 */
	private String pendingAction = null;

	private TelephonyService telephony;
	private MMtelSession ringingCall;

	/**
	 * Built in acceptCall; onRequestPermissionsResult uses it to map the returned permissions back
	 * to their PermissionType.
	 */
	HashMap<PermissionType, String[]> permissionsByType;

	public static void launch(){
		Context context = ActivityTracker.getCurrentActivity();
		
		Intent intent = new Intent(context, IncomingVideoOverVowifiActivity.class);
		// NEW_TASK and EXCLUDE_FROM_RECENTS start the prompt as its own task that does not appear
		// in the recents list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);

		// The front activity is looked up again after the start, and the slide-up transition is
		// applied to it when it is not null.
		Activity activity = ActivityTracker.getCurrentActivity();
		if(activity != null)
			activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stand_still);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.log("IncomingVideoOverVowifiActivity: onCreate");

		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the content behind the prompt to 70 percent, matching the DIALOG window type
		// returned by getWindowType.
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.incoming_video_over_vowifi);

		// A failure fetching the service or call prints the trace and finishes before any view is
		// bound.
		try{
			telephony  = (TelephonyService) OblafenController.getInstance().getService2("telephony");
			ringingCall = telephony.getRingingCall();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		if (ringingCall == null) {
			finish();
			return;
		}

		Uri uri = new Uri(ringingCall.getRemoteURI(), ringingCall.getRemoteDisplayName());
		Contact contact = ContactHelper.getContactByAndroidUri(getContentResolver(), uri);
		TextView text = (TextView) findViewById(R.id.incoming_videoshare_name_text);
		// Trims the display name and removes dashes, then plus signs, and looks for the result in
		// the remote URI; for example "+1-555-0100" becomes "15550100". When it is not found, the
		// name is formatted through getRichText; otherwise it is set as plain text.
		String replacedItem = contact.displayName.trim().replace("-", "");
		String substitution = replacedItem.replace("+", "");
		if(!ringingCall.getRemoteURI().contains(substitution)){
			text.setText(ActivityTracker.getRichText(ActivityTracker.getCurrentActivity(),contact.displayName));
		}
		else{
			text.setText(contact.displayName);
		}
		((TextView) findViewById(R.id.incoming_videoshare_text)).setText(String.format(getString(R.string.incoming_video_share_text), ""));
		findViewById(R.id.incoming_videoshare_accept_button).setOnClickListener(this);
		findViewById(R.id.incoming_videoshare_decline_button).setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		OblafenController.getInstance().getListener().addTelephonyListener(this);

		// Stopped again by stopSound(-100) in onStop.
		SoundEffectController.playSilentSound(7);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Listener removal and sound stop come first, then the undecided call is rejected.
		OblafenController.getInstance().getListener().removeTelephonyListener(this);
		SoundEffectController.getInstance().stopSound(-100);
		
		// Stopped without the call being accepted: reject it.
		if (acceptPending && !"acceptCall".equals(pendingAction))
			rejectCall();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		// The accept button only starts the permission flow; the decline button hangs up right
		// away and slides the prompt down.
		if (vid == R.id.incoming_videoshare_accept_button){
			acceptCall();
		} else if (vid == R.id.incoming_videoshare_decline_button) {
			rejectCall();
			overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
		}

		// Both buttons finish the prompt, so onStop follows; after accept, pendingAction
		// "acceptCall" keeps onStop from hanging up.
		finish();
	}

	private void acceptCall() {
		Log.logToSinks("IncomingVideoOverVowifiActivity", "method acceptCall ");
		// Set before checkPermissions, because below API 23 setGrantedPermission runs
		// synchronously within that call and reads it.
		pendingAction = "acceptCall";
		permissionsByType = new HashMap<PermissionType, String[]>();
		permissionsByType.put(PermissionType.Camera, PermissionsFragment.CAMERA_PERMISSIONS);
		checkPermissions(permissionsByType);
	}

	private void acceptCallGranted() {
		Log.logToSinks("IncomingVideoOverVowifiActivity", "method acceptCallGranted ");
		// Cleared first so that a later onStop never rejects a call that has been answered.
		acceptPending = false;

		// 0: audio-only call
		if(ringingCall.getVideoMediaType() == 0){
			// Audio-only call: the service answers it, then placeHdCall is started with the remote
			// URI; AlreadyOnCallException is ignored, and an offline service shows the offline
			// dialog.
			telephony.answerCall(true, false);
			try {
				DialerInCallActivity.placeHdCall(this, ringingCall.getRemoteURI(), 0);
			} catch (AlreadyOnCallException e) {
			} catch (ServiceOfflineException e) {
				BeamDialog.showServiceOfflineDialog(this);
			}
		} else{
			// Any other media type is placed through placeCsCallDirectly with true.
			UiCommons.placeCsCallDirectly(this, 
					new Uri(ringingCall.getRemoteURI()), true);
		}
	}

	private void rejectCall() {
		Log.logToSinks("IncomingVideoOverVowifiActivity", "method rejectCall ");
		// Cleared so that the onStop after the decline click does not hang up a second time.
		acceptPending = false;
		rejectCallGranted();
	}

	private void rejectCallGranted() {
		Log.logToSinks("IncomingVideoOverVowifiActivity", "method rejectCallGranted ");
		try {
			// Hangs up by session id; any exception is printed and ignored.
			telephony.hangUpCallWithId(ringingCall.getSessionId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTelephonyStateChanged(int state) {
		Log.logToSinks("IncomingVideoOverVowifiActivity: onTelephonyStateChanged: state=", state);
		// Only state 2 keeps the prompt open; any other state posts the finish task to uiHandler.
		if (state != 2) {
			uiHandler.post(new IncomingVideoOverVowifiFinishTask(this));
		}
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		// Makes the theme treat this activity as a dialog window.
		return ThemeWrapper.WindowType.DIALOG;
	}

	@Override
	public void onRemoteCallStateChanged() {

	}

	@Override
	public void onCallReplaced() {

	}

	@Override
	public void onSpeakerStateChanged(boolean isSpeakerOn, boolean isSpeakerBtnVisible) {

	}

	@Override
	public void onCallDiverted(String mediaType, String from, String to) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request code 81 is handled; the loop stops at the first permission not granted and
		// returns without calling setGrantedPermission, so the call is not answered.
		if (requestCode == 81) {
			PermissionType permissionType = PermissionsFragment.getPermissionKey(permissionsByType, permissions);
			for (int i = 0; i < permissions.length; i++) {
				if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
					if(permissionType != null){
						// When the system will no longer ask, the denial is only logged; otherwise
						// the missing-permission dialog is shown with permissionDenied false.
						permissionDenied = PermissionController.isNeverAskAgain(this, permissions[i]);
						if(permissionDenied){
							Log.logToSinks("IncomingVideoOverVowifiActivity", "method onRequestPermissionsResult : " + "Some Permission is Denied : " + permissionType.name());
						}
						else{
							PermissionController.showPermissionMissingDialog(this, permissionDenied, permissionType);
							Log.logToSinks("IncomingVideoOverVowifiActivity", "method onRequestPermissionsResult : " + "Some Permission is Denied : " + permissionType.name());
						}
					}
					return;
				}
			}
			// Reached when every returned result is granted, which includes an empty permissions
			// array.
			setGrantedPermission(permissionType);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void checkPermissions(HashMap<PermissionType, String[]> permissionsByType){
		Log.logToSinks("IncomingVideoOverVowifiActivity", "method checkPermissions");
		Set<Entry<PermissionType, String[]>> entries = permissionsByType.entrySet();
		for (Entry<PermissionType, String[]> entry : entries) {
			// From API 23 each type goes through a runtime request; earlier versions grant
			// permissions at install, so the grant path runs at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				setupPermission(this, entry.getKey(),entry.getValue());
			}
			else{
				setGrantedPermission(entry.getKey());
			}
		}
	}

	public void setupPermission(Activity activity, PermissionType permissionType, String[] permissions) {
		Log.logToSinks("IncomingVideoOverVowifiActivity", "method setupPermission ");
		if (activity != null && permissions != null && permissionType != null) {
			// Only the first permission in the array is requested; the listener carries this
			// activity, the type and the full array. Any null argument skips the request silently.
			PermissionHelper.request(activity, permissions[0], new IncomingVideoPermissionListener(this, permissionType, activity,permissions));
		}
	}

	void setGrantedPermission(PermissionType permissionType){
		Log.logToSinks("IncomingVideoOverVowifiActivity", "method setGrantedPermission : " + (permissionType != null ? permissionType.name() : ""));

		if(permissionType != null) {
			switch (permissionType) {
				case Camera:
					// pendingAction is reset to null before acting, so a repeated grant does not
					// answer twice; for example, accept sets "acceptCall", and a Camera grant then
					// calls acceptCallGranted once.
					if (!TextUtils.isEmpty(pendingAction) && "acceptCall".equals(pendingAction)) {
						pendingAction = null;
						acceptCallGranted();
					} else if (!TextUtils.isEmpty(pendingAction) && "rejectCall".equals(pendingAction)) {
						pendingAction = null;
						rejectCallGranted();
					}
					break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs; no result is acted on here.
		super.onActivityResult(requestCode, resultCode, data);
		Log.logToSinks("IncomingVideoOverVowifiActivity", "method onActivityResult");
	}
}
