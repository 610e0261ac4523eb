/*
 * submitPicture starts an AvatarSendThread for this procedure and returns at once. Results come
 * back as messages on handler: MSG_SUBMITTED through uploadTask, then MSG_SUCCEEDED or MSG_FAILED
 * when the own presence is reloaded. Of the BuddyListListener callbacks, only
 * onGotPresenceFromHardstate has code; the rest are empty. handler and uploadedETag are
 * package-private and are not assigned in this class, so messages reach a receiver only after
 * something in the package sets handler.
 */
package com.meldevo.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;
import oblafen.buddylist.Watcher;

/**
 * Submits an avatar picture and reports through the handler whether the
 * avatar ETag of the own presence changed once the presence comes back.
 */
public class SendPresenceAvatarProcedure implements BuddyListListener{
	
	/**
	 * Codes for Message.what; a receiving Handler compares the what field against these values.
	 */
	public final int MSG_STARTED = 0x0001;
	public final int MSG_SUBMITTED = 0x0002;
	public final int MSG_FAILED = 0x0003;	
	public final int MSG_SUCCEEDED = 0x0004;
	
	/**
	 * Built once per procedure, so every run posts to the same owner.
	 */
	final Runnable uploadTask = new PresenceUpdateTask(this);

    Handler handler;
	final AvatarSendListener callback;
    String uploadedETag;
    private String currentETag;
    boolean submitted = false;
    final byte[] avatarBytes;
    final Bitmap avatarBitmap;
    final Activity activity;
    
	public SendPresenceAvatarProcedure(Activity activity, byte[] avatarBytes, Bitmap avatarBitmap, AvatarSendListener callback){
		Log.log("SendPresenceAvatarProcedure: SendPresenceAvatarProcedure");
		this.activity = activity;
		this.callback = callback;
		this.avatarBytes = avatarBytes;
		this.avatarBitmap = avatarBitmap;
	}
	
	/**
	 * Returns before the upload finishes; the logged handler is only its value at this moment.
	 */
	public void submitPicture(){
		(new AvatarSendThread(this)).start();
		Log.log("SendPresenceAvatarProcedure: submitPicture mHandler = ", handler);
		
	}

	@Override
	public void onBuddiesChanged(Buddy[] bList) {}

	@Override
	public void onServiceCapsUpdated(boolean available, Uri uri, int capabilities) {}

	@Override
	public void onConfigurationChanged() {}

	@Override
	public void onWatcherUpdate(Watcher[] watchers) {}

	@Override
	public void onSnsEvent(int event, int status, String data) {}

	@Override
	public void onSNContactList(BuddyList contactList) {}

	@Override
	public void onSubmitSNContactList(boolean success) {}

	@Override
	public void onSNCmdResponse(int command, String response, String data) {}

	@Override
	public void onSNCmdFailure(int command, String reason) {}

	@Override
	public void onRequestSNContactListFailed() {}

	@Override
	public void onXdmsOperationResult(int operation, boolean result) {}

	@Override
	public void onGotPresenceFromHardstate() {
		Log.log("SendPresenceAvatarProcedure: onGotPresenceFromHardstate: submitTask == null? ");
		// Reads the own avatar ETag as now known, to compare it with the one recorded as uploaded.
		currentETag = OblafenController.getInstance().getMyself().avatarETag;
		// Null-safe inequality test: current null with uploaded "x" gives true, and both null
		// gives false. Current "a" with uploaded "a" gives false, and current "b" with uploaded
		// "a" gives true.
		boolean success = (currentETag == null ? uploadedETag != null : !currentETag.equals(uploadedETag));
		Log.log("SendPresenceAvatarProcedure: onGotPresenceFromHardstate: isSuccessful=", success);
		// Without a handler, the outcome is computed and logged but not delivered.
		if(handler != null){
			if(success){
				handler.sendEmptyMessage(MSG_SUCCEEDED);
			}
			else{
				handler.sendEmptyMessage(MSG_FAILED);
			}
		}
	}

	@Override
	public void onDiscoverUserNetworkFinished(String user, boolean success,
			boolean flag, String details) {}

	@Override
	public void onBuddyListUpdated() {}
}
