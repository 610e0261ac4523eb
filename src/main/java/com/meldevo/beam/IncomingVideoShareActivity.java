/*
 * Dialog-styled prompt for an incoming video share invitation, offering accept, accept-and-share
 * and decline. onCreate and onConfigurationChanged both inflate the layout and call
 * bindInvitation, which reads the pending invitation from the video share service, or finishes
 * when none is pending. While started, the activity is registered as a video share listener and
 * posts IncomingVideoShareTask; an incoming state change away from state 1 posts an
 * AutoFinishTask. declineOnStop makes onStop decline an invitation left unanswered while the
 * screen is on; any button choice clears it.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meldevo.beam.receiver.BeamReceiver;
import com.meldevo.beam.views.AutoFinishTask;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.Uri;
import oblafen.videoshare.VideoShareListener;
import oblafen.videoshare.VideoShareService;

/***
 *  This class is used to show the incoming video share dilaogue,
 *  originating from remote video share party.
 * 
 */
public class IncomingVideoShareActivity extends OblafenActivity implements View.OnClickListener, VideoShareListener{

	/**
	 * Set in bindInvitation: remoteUri is matched against voice sessions when accepting, and
	 * contact is passed to the cancel dialog.
	 */
	private String remoteUri;
	private Contact contact;
	/**
	 * rejectedByUser hides the cancel dialog after a local decline; declineOnStop starts true
	 * until a button is chosen.
	 */
	private boolean rejectedByUser, declineOnStop = true;
	
	public static void launch(Context context){
		// Started through an action string rather than a class, with NEW_TASK so the given context
		// does not have to be an activity.
		Intent incomingShareAccept = new Intent("com.meldevo.beam.IncomingVideoShareActivity");
		incomingShareAccept.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		incomingShareAccept.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(incomingShareAccept);
		
		// The slide-up transition is applied to the activity in front when there is one.
		Activity activity = ActivityTracker.getCurrentActivity();
		if(activity != null)
			activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stand_still);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.log("IncomingVideoShareActivity: onCreate");

		final WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.7f;
		getWindow().setAttributes(lp);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.incoming_video_share);
		
		bindInvitation();
	}
	
	private void bindInvitation(){
		// Views and click listeners are bound only when the incoming state is 1.
		VideoShareService vs = OblafenController.getInstance().getVideoShare();
		// 1: an invitation is pending
		if(vs.getIncomingState() == 1){
			
			remoteUri = vs.getRemoteUri();
			contact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(remoteUri));
			TextView text = (TextView) findViewById(R.id.incoming_videoshare_name_text);
			// Trims the name and strips dashes and plus signs, for example "+1-555-0100" to
			// "15550100"; when the result is missing from the remote URI, the name is formatted
			// through getRichText.
			String replacedItem = contact.displayName.trim().replace("-", "");
			String substitution = replacedItem.replace("+", "");
			if(!remoteUri.contains(substitution)){
				text.setText(ActivityTracker.getRichText(getContext(),contact.displayName));
			}
			else{
				text.setText(contact.displayName);
			}
			
			((TextView) findViewById(R.id.incoming_videoshare_text)).setText(String.format(getString(R.string.incoming_video_share_text), contact.displayName));
			findViewById(R.id.incoming_videoshare_accept_button).setOnClickListener(this);
			findViewById(R.id.incoming_videoshare_accept_and_share_button).setOnClickListener(this);
			findViewById(R.id.incoming_videoshare_decline_button).setOnClickListener(this);
			
		}else{
			// The activity finishes with the layout shown but no button listeners attached.
			Log.log("IncomingVideoShareActivity: onCreate: no video share invitation found, finishing");
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A new layout replaces the old views, so the listeners must be bound again; re-reading
		// the service also finishes the activity if the invitation ended in the meantime.
		setContentView(R.layout.incoming_video_share);
		bindInvitation();
	}

	private void scheduleFinish(){
		// Posted on every onStart, not only the first.
		uiHandler.post(new IncomingVideoShareTask(this));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.log("IncomingVideoShareActivity: onStart");
		OblafenController.getInstance().getListener().addVideoListener(this);
		scheduleFinish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.log("IncomingVideoShareActivity: onResume");
	}
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.log("IncomingVideoShareActivity: onStop");
		// The listener is removed before any decline, so this activity receives no state change
		// caused by its own decline.
		OblafenController.getInstance().getListener().removeVideoListener(this);
		
		if (declineOnStop) {
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			// Declines only while the screen is interactive, so a stop caused by the screen
			// turning off leaves the invitation pending.
			boolean isScreenOn = pm.isInteractive();
			Log.log("IncomingVideoShareActivity: onStop: declineOnStop=true", " isScreenOn=", isScreenOn);
			if (isScreenOn) {
				rejectVideoShare();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		
		// Each button acts, then the prompt finishes.
		if (vid == R.id.incoming_videoshare_accept_button)
			acceptVideoShare();
		else if (vid == R.id.incoming_videoshare_accept_and_share_button){
			acceptAndShareVideo();
		}else if (vid == R.id.incoming_videoshare_decline_button){
			rejectVideoShare();
			overridePendingTransition(R.anim.activity_stand_still, R.anim.activity_slide_down);
		}
		
		finish();
	}

	private void acceptVideoShare(){
		// Chooses the operation: 2 when a voice session with the same remote URI exists, otherwise
		// 1 when there is no network, otherwise 0; for example, offline with no such session gives
		// 1.
		int withOperation = 0;

		// Cleared so the finish that follows does not decline the share just accepted.
		declineOnStop = false;

		boolean hasNetwork = ActivityTracker.isNetworkConnected(this);
		if(VoiceCallHandler.getInstance().findSessionByRemoteUri(remoteUri) != null)
			withOperation = 2;
		else if(!hasNetwork)
			withOperation = 1;
		
		UiCommons.openVideoShare(this, withOperation);
	}

	private void acceptAndShareVideo(){
		int withOperation = 0;

		declineOnStop = false;

		boolean hasNetwork = ActivityTracker.isNetworkConnected(this);
		if(VoiceCallHandler.getInstance().findSessionByRemoteUri(remoteUri) != null)
			withOperation = 2;
		else if(!hasNetwork)
			withOperation = 1;

		// Same operation choice as acceptVideoShare, but opened through openVideoShareWithType.
		UiCommons.openVideoShareWithType(this, withOperation);
	}


	private void rejectVideoShare(){
		// Set so that a state-0 change following this decline does not show the cancel dialog.
		rejectedByUser = true;
		declineOnStop  = false;
		// An explicit broadcast to BeamReceiver, deliverable only to receivers holding the named
		// permission.
		sendBroadcast(new Intent("com.meldevo.beam.videoshare.reject").setClass(this, BeamReceiver.class), "com.meldevo.beam2.ACCESS_BEAM");
	}

	@Override
	public void onCallHealthChanged(int health) {
		
	}

	@Override
	public void onRemoteIsRecording(boolean isRecording) {
		
	}

	@Override
	public void onVideoShareStateChanged(boolean isIncoming, int state) {
		Log.logToSinks("IncomingVideoShareActivity: onVideoShareStateChanged: isIncoming=", isIncoming, ", state=", state, ", isRejectedByUser=", rejectedByUser);
		if(isIncoming){
			// State 0 with no local decline means the remote side ended the invitation, so the
			// cancel dialog names the contact.
			if (state == 0 && !rejectedByUser) {
				BeamDialog.showVideoCallCancelDialog(this, contact);
			}
			
			// Close once the invitation is no longer pending
			if (state != 1)
				uiHandler.post(new AutoFinishTask(this));
		}
	}
	
	@Override
	public ThemeWrapper.WindowType getWindowType() {
		// Makes the theme treat this activity as a dialog window, matching the dimmed background.
		return ThemeWrapper.WindowType.DIALOG;
	}
}
