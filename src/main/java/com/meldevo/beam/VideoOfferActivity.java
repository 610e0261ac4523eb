/*
 * Asks the user, in an AlertDialog over a dimmed, dialog-styled activity, whether to accept an
 * incoming video offer on an MMtel session. launch passes the remote URI, video type and session
 * id as extras. onCreate looks the session up again through VoiceCallHandler and finishes if it no
 * longer exists. The camera-permission path (checkCameraPermission) accepts and finishes only once
 * the camera is granted; declining rejects the offer. While started, the activity listens for
 * session events and keeps a 30-second auto-finish task pending. A stop without an answer rejects
 * the offer.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.permission.PermissionController;
import com.meldevo.beam.permission.PermissionHelper;
import com.meldevo.beam.signin.PermissionType;
import com.meldevo.beam.signin.PermissionsFragment;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.BeamNotifications;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.HashMap;
import java.util.Map;

import oblafen.Uri;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;

public class VideoOfferActivity extends OblafenActivity implements OnClickListener, MMtelSessionListener {
	/**
	 * Static, so it is shared by every launch. It is only updated after a launch actually starts
	 * the activity.
	 */
	private static long lastLaunchTime;
	private MMtelSession session;
	private Contact remoteContact;
    private String sessionId;

	/**
	 * Launch dialog for asking for permission to share one's video.
	 * @param session session carrying the video offer
	 * @param videoType CallMMtel video type as provided by the request from
	 * the offerer
	 */
	public static void launch(MMtelSession session, int videoType) {
		// Drops launches that come within 500 ms of the last one. For example, after a launch at
		// t=1000, a call at t=1300 returns at once, while a call at t=1600 goes ahead.
		if (System.currentTimeMillis() - lastLaunchTime < 500)
			return;
		
		Context src = ActivityTracker.getCurrentActivity();
		boolean hidden = false;
		// With no tracked foreground activity, the application context starts the popup. Starting
		// from a non-activity context needs NEW_TASK, and the extra flags keep this popup out of
		// recents and history.
		if (src == null) {
			src = ActivityTracker.getAppContext();
			hidden = true;
		}

		Intent intent = new Intent(src, VideoOfferActivity.class);
		intent.putExtra("BUDDY_URI", session.getRemoteURI());
		intent.putExtra("VIDEO_TYPE", videoType);
		intent.putExtra("SESSION_ID", session.getSessionId());
		if(hidden){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		}
		src.startActivity(intent);
		lastLaunchTime = System.currentTimeMillis();
	}

    private String buddyUri;
	private int videoType;
	private VideoOfferAutoFinishTask timeoutTask;
	/**
	 * Cleared by both accept and decline, so onStop neither rejects an offer twice nor rejects one
	 * that was accepted.
	 */
	boolean declineOnStop = true;
	/**
	 * Set by onVideoAccepted and read and reset by onVideoRemoved.
	 */
	private boolean videoStarted = false;

	/**
	 * Null until checkCameraPermission builds it. onRequestPermissionsResult and
	 * checkIfPermissionChanged both read it.
	 */
	HashMap<PermissionType, String[]> permissionsMap;
	/**
	 * Marker for a pending camera check. Whichever grant path reports first clears it, so accept
	 * runs at most once per check.
	 */
	private String pendingPermissionCheck = null;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityTracker.vibrateFor(500);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// Dims whatever lies behind the popup to 70 percent.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.7f;
		getWindow().setAttributes(layoutParams);

		Intent in = getIntent();
		buddyUri = in.getStringExtra("BUDDY_URI");
		videoType = in.getIntExtra("VIDEO_TYPE", 0);
        sessionId = in.getStringExtra("SESSION_ID");

        Log.logToSinks("VideoOfferPopupActivity: onCreate: remoteUri: ", buddyUri, " videoTYpe : ", videoType);
		// finish() does not end onCreate, so the return is needed before the URI is used below.
		if (buddyUri == null) {
			Log.logToSinks("VideoOfferPopupActivity: remoteUri is null!!!! exception !!!");
			finish();
			return;
		}
        // The session is looked up again by id because the offer may be gone by the time the
        // activity is created.
        session = VoiceCallHandler.getInstance().getSessionWithId(sessionId);
        if (session == null) {
            Log.logToSinks("VideoOfferPopupActivity: session no longer exists");
            finish();
            return;
        }
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String remoteDisplayName = session.getRemoteDisplayName();
        remoteContact = ContactHelper.getContactByAndroidUri(getContentResolver(), new Uri(buddyUri, remoteDisplayName));

        // Trims the display name and strips '-' and '+'. For example, "+1-555" becomes "1555".
        String normalizedDisplayName = remoteContact.displayName.trim().replace("-","").replace("+", "");
        // If the normalized name does not appear in the URI, the title is rich text. If it does
        // appear, as "1555" does in "sip:1555@host", DialogHelper builds the title instead.
        if (!buddyUri.contains(normalizedDisplayName)) {
            builder.setTitle(ActivityTracker.getRichText(ActivityTracker.getCurrentActivity(), remoteContact.displayName));
        } else {
            builder.setTitle(DialogHelper.buildTitleSpannable(this, remoteContact.displayName, null));
        }

        builder.setMessage(String.format(getString(R.string.incoming_video_share_text), remoteDisplayName));
		builder.setPositiveButton(getString(R.string.incoming_video_share_accept), new PermissionOkListener(this));
		builder.setNegativeButton(getString(R.string.incoming_video_share_decline), new HangUpListener(this));
		AlertDialog dialog = builder.create();
		// A touch outside the dialog does not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
        Window window = getWindow();
        // Added on each resume, so the popup can show over the lock screen and wake the screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        BeamNotifications.stopForegroundCall(getContext());
	}

	/**
	 * Records the pending marker before checking, so any later grant report can complete the
	 * acceptance.
	 */
	public void checkCameraPermission(){
		Log.logToSinks("VideoOfferActivity","method checkCameraPermission ");
		pendingPermissionCheck = "checkCameraPermission";
		permissionsMap = new HashMap<PermissionType, String[]>();
		permissionsMap.put(PermissionType.Camera, PermissionsFragment.CAMERA_PERMISSIONS);
		checkPermissions(permissionsMap);
	}

	/**
	 * <p>checkPermissions</p>
	 * @param perMap 
	 * Method that check if permission exist start processor for permission specific task
	 * if permission not available create dialog that will ask user to grant permission
	 */
	private void checkPermissions(HashMap<PermissionType, String[]> perMap){
		Log.logToSinks("VideoOfferActivity","method checkPermissions");
		for(Map.Entry<PermissionType, String[]> entry : perMap.entrySet()) {
			// Below API 23 there are no runtime permissions, so the grant is reported at once and
			// accept runs synchronously.
			if(Build.VERSION.SDK_INT >= 23){
				setupPermission(this, entry.getKey(), entry.getValue());
			} else {
				setGrantedPermission(entry.getKey());
			}
		}
	}

	/**
	 * Checks the first of the given permissions and reports the outcome to a listener.
	 * @param activity activity asking for the permission
	 * @param pType permission group
	 * @param permissions permissions of the group
	 */
	public void setupPermission(Activity activity, PermissionType pType, String[] permissions){
		Log.logToSinks("VideoOfferActivity","method setupPermission ");
		// Only the first permission of the group is checked here. The listener receives the full
		// array.
		if(activity == null || permissions == null || pType == null ) return;
		PermissionHelper.checkPermission(activity, permissions[0], new VideoOfferPermissionListener(this, pType, activity, permissions));
	}

	/** {@inheritDoc} */
	@Override
	public void onRequestPermissionsResult(int requestCode,  @NonNull String[] permissions,  @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case 81:{
			// Maps the answered permissions back to their group in permissionsMap.
			PermissionType pType = PermissionController.getPermissionKey(permissionsMap, permissions);
			for(int i = 0;i<permissions.length;i++){
				// The first denied permission shows the missing-permission dialog, if its group is
				// known, and the method returns without granting. If every permission was granted,
				// the group is reported as granted. An empty array also counts as granted.
				if(grantResults[i]!= PackageManager.PERMISSION_GRANTED ){
					if(pType!= null){
						showPermissionMissingDialog(this, PermissionController.isNeverAskAgain(this, permissions[i]), pType);
						Log.logToSinks("VideoOfferActivity", "method onRequestPermissionsResult : Some Permission is Denied : "+pType.name());
					}
					return;
				}
			}
			setGrantedPermission(pType);
		}
		break;
		default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		}
	}

	// Shows a dialog telling the user that a permission is missing
	public void showPermissionMissingDialog(Activity activity, boolean isNeverAskAgain, PermissionType pType){
		Log.logToSinks("VideoOfferActivity",": method showPermissionMissingDialog ");
		// No dialog is shown when the group has no display name.
		if(activity == null || pType == null || TextUtils.isEmpty(PermissionsFragment.getKeyName(pType))){
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, 0);
		builder.setTitle(activity.getString(R.string.permission_dialog_title));
		builder.setMessage(activity.getString(R.string.permission_dialog_body)+ PermissionsFragment.getKeyName(pType));
		builder.setOnDismissListener(new VideoOfferDismissListener(this));
		builder.setPositiveButton(activity.getString(R.string.dialog_ok), new VideoOfferDialogListener(this, isNeverAskAgain, activity));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Only the Camera group has an effect, and only while the camera marker is pending. The marker
	 * is cleared before accept, so a repeated report cannot accept twice.
	 */
	void setGrantedPermission(PermissionType pType){
		Log.logToSinks("VideoOfferActivity","method setGrantedPermission : "+(pType!= null ? pType.name() : ""));
		if(pType!= null){
			switch(pType){
			case Camera:
				if(!TextUtils.isEmpty(pendingPermissionCheck) && "checkCameraPermission".equals(pendingPermissionCheck)){
					pendingPermissionCheck = null;
					accept();
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Re-checks each stored permission group. This covers a grant made outside the runtime
	 * request, reported back through request code 91.
	 */
	private void checkIfPermissionChanged(){
		Log.logToSinks("VideoOfferActivity","method checkIfPermissionChanged");
		if(permissionsMap!= null){
			for(Map.Entry<PermissionType, String[]> entry : permissionsMap.entrySet()) {
				if(PermissionController.hasAllPermissionsGranted(this, entry.getValue())){
					Log.log("VideoOfferActivity",": checkIfPermissionChanged: permission granted");
					if(!TextUtils.isEmpty(pendingPermissionCheck) && "checkCameraPermission".equals(pendingPermissionCheck)){
						pendingPermissionCheck = null;
						accept();
						finish();
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.log("VideoOfferActivity",": onActivityResult");
		switch(requestCode){
		// Request codes other than 91 are ignored.
		case 91: checkIfPermissionChanged();
		}
	}

	/**
	 * Stops and drops any pending timeout. Calling it with no timeout pending does nothing.
	 */
	private void cancelTimeout() {
		if (null != timeoutTask) {
			timeoutTask.abort();
			timeoutTask = null;
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void onStart() {
		super.onStart();

		VoiceCallHandler.getInstance().addSessionListener(this);
		// Any earlier timeout is replaced, so each start gets a fresh 30000 ms before the
		// auto-finish task runs.
		cancelTimeout();
		timeoutTask = new VideoOfferAutoFinishTask();
		uiHandler.postDelayed(timeoutTask, 30000);
	}
	
	/** {@inheritDoc} */
	@Override
	public void onStop() {
		super.onStop();
		// Mirrors the registration in onStart.
		VoiceCallHandler.getInstance().removeSessionListener(this);
		Log.logToSinks("VideoOfferPopupActivity: onStop: declineOnStop=", declineOnStop);
		
		// Stopping rejects the offer unless it was already answered or the session reports
		// STATE_ACTIVE_OFFER_RECEIVED.
		if (declineOnStop && null != session && session.getState() != MMtelSession.STATE_ACTIVE_OFFER_RECEIVED)
			decline();
		
        // Keeps the auto-finish task from running while stopped. onStart schedules a new one.
        cancelTimeout();
	}
	
	final void decline() {
		try {
			Log.logToSinks("VideoOfferPopupActivity: decline");
			// Cleared before rejecting, so onStop will not retry even if rejectVideoOffer throws.
			declineOnStop = false;

			if (null != session)
				session.rejectVideoOffer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void accept() {
		Log.logToSinks("VideoOfferPopupActivity: onaccept");
		// Cleared so the onStop that follows does not reject the offer that was just accepted.
		declineOnStop = false;
		
		// Open session with the mode matching the offered video type
		int mode = 2;
		// A video type of 3 gives mode 1. Any other type, such as the default 0, keeps mode 2.
		if (videoType == 3)
			mode = 1;
    	UiCommons.openVideoCallWithMode(this, buddyUri, mode);
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		// Whichever view was clicked, the activity finishes after the matching accept or decline.
		int id = v.getId();
		if (id == R.id.incoming_videoshare_accept_button) {
			accept();
		} else if (id == R.id.incoming_videoshare_decline_button) {
			decline();
		}
		
		finish();
	}
	
	/** {@inheritDoc} */
	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}
	
	/* (non-Javadoc)
	 * @see oblafen.mmtel.MMtelSessionListener#onSessionStateChanged(oblafen.mmtel.MMtelSession, int)
	 */
	@Override
	public void onSessionStateChanged(MMtelSession session, int state) {
		// The finish is posted to uiHandler rather than run inline from the session callback.
		Log.logToSinks("VideoOfferPopupActivity: onSessionStateChanged: state=", state);
		// Any state other than STATE_ACTIVE_OFFER_RECEIVED closes the popup, posted to the UI handler.
		if (state != MMtelSession.STATE_ACTIVE_OFFER_RECEIVED)
			uiHandler.post(new VideoOfferFinishTask(this));
	}
	
	/* (non-Javadoc)
	 * @see oblafen.mmtel.MMtelSessionListener#onVideoOffered(oblafen.mmtel.MMtelSession, int)
	 */
	@Override
	public void onVideoOffered(MMtelSession session, int videoShareType) {
	}
	
	/* (non-Javadoc)
	 * @see oblafen.mmtel.MMtelSessionListener#onVideoAccepted(oblafen.mmtel.MMtelSession)
	 */
	@Override
	public void onVideoAccepted(MMtelSession session) {
		Log.logToSinks("VideoOfferPopupActivity: onVideoAccepted");
		videoStarted = true;
	}
	
	/* (non-Javadoc)
	 * @see oblafen.mmtel.MMtelSessionListener#onVideoRejected(oblafen.mmtel.MMtelSession)
	 */
	@Override
	public void onVideoRejected(MMtelSession session) {
		Log.logToSinks("VideoOfferPopupActivity: onVideoRejected");
	}
	
	/* (non-Javadoc)
	 * @see oblafen.mmtel.MMtelSessionListener#onVideoRemoved(oblafen.mmtel.MMtelSession, int)
	 */
	@Override
	public void onVideoRemoved(MMtelSession session, int reason) {
		Log.logToSinks("VideoOfferPopupActivity: onVideoRemoved : isVideoStart = "+videoStarted);
		// When video had started, its removal only resets the flag. Otherwise the removed-video
		// toast is shown for the remote contact.
		if(videoStarted){
			videoStarted = false;
		} else{
			BeamDialog.showFullscreenRemovedVideoToast(this, remoteContact);
		}
	}
	
	/* (non-Javadoc)
	 * @see oblafen.mmtel.MMtelSessionListener#onCallForwarded(java.lang.String, java.lang.String)
	 */
	@Override
	public void onCallForwarded(String source, String destination) {
	}
	
	@Override
	public void onCallHealthChanged(MMtelSession session, int health) {
	}
	
	@Override
	public void onCallPropertiesChanged() {
	}
}
