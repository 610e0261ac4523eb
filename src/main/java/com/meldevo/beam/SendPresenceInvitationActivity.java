/*
 * Popup that lets the user start or stop sharing presence with one contact, passed as a Uri in the
 * EXTRA_URI extra. updateViews asks ContactHelper whether presence is already shared with that uri
 * and picks the matching title, text, button label and colour; the same shared flag chooses the
 * progress message. Tapping send shows a progress dialog and runs SharePresenceTask2 through
 * TaskScheduler. The outcome arrives through onXdmsOperationResult, which accepts only a matching
 * requestId, and onSharePresenceResult hands it to a PresenceResultTask posted on uiHandler. The
 * activity is a buddy list listener only between onStart and onStop.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;

import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyList;
import oblafen.buddylist.BuddyListListener;

public class SendPresenceInvitationActivity extends OblafenActivity
        implements View.OnClickListener, BuddyListListener {

    Uri uri;

    // start of the share request; the progress dialog stays up at least 1.2 sec
    long startTime;

    /**
     * True when presence is already shared with uri; the send button then removes sharing instead
     * of granting it.
     */
    boolean shared;

    ProgressDialog progressDialog;

	/**
	 * Id of the pending operation; results for other requests are ignored in
	 * onXdmsOperationResult.
	 */
	int requestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Dims whatever lies behind the popup by 0.66, which suits the transparent window type
        // returned by getWindowType.
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount=0.66f;
        getWindow().setAttributes(lp);

        setContentView(com.technologyservices.cme.R.layout.share_presence_popup);

        Intent intent = getIntent();
        this.uri = (Uri) intent.getSerializableExtra("EXTRA_URI");

        findViewById(com.technologyservices.cme.R.id.share_presence_close_btn).setOnClickListener(this);
        ((Button) findViewById(com.technologyservices.cme.R.id.share_presence_send_btn)).setOnClickListener(this);

        updateViews();
    }

    private void updateViews() {
        Button sendButton = (Button) findViewById(com.technologyservices.cme.R.id.share_presence_send_btn);
        TextView descriptionText = (TextView) findViewById(com.technologyservices.cme.R.id.share_presence_desc);
        TextView titleText = (TextView) findViewById(com.technologyservices.cme.R.id.popup_title);

        Log.logToSinks("PresenceInvitationActivity: uri: ", uri);

        // uri comes from the intent extra, and this call needs it to be non-null.
        this.shared = ContactHelper.hasPresenceForUri(this.uri.getUriString());

        if( this.shared ) {
            titleText.setText(getString(com.technologyservices.cme.R.string.share_presence_popup_title2));
            sendButton.setText(getString(com.technologyservices.cme.R.string.share_presence_popup_send_btn2));
            descriptionText.setText( getString(com.technologyservices.cme.R.string.share_presence_popup_desc2));
            sendButton.setBackgroundResource(com.technologyservices.cme.R.drawable.gen_button_red);
        } else {
            titleText.setText( getString(com.technologyservices.cme.R.string.share_presence_popup_title));
            sendButton.setText(getString(com.technologyservices.cme.R.string.share_presence_popup_send_btn));
            descriptionText.setText( getString(com.technologyservices.cme.R.string.share_presence_popup_desc));
            sendButton.setBackgroundResource(com.technologyservices.cme.R.drawable.gen_button_green);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        OblafenController.getInstance().getListener().addListener(this);

        findViewById(com.technologyservices.cme.R.id.share_presence_title_area).startAnimation(
                AnimationUtils.loadAnimation(this, com.technologyservices.cme.R.anim.slide_top_center));
        findViewById(com.technologyservices.cme.R.id.share_presence_main_area).startAnimation(
                AnimationUtils.loadAnimation(this, com.technologyservices.cme.R.anim.slide_bottom_center));
    }

    @Override
    public void onStop() {

        // Cancelling here keeps the dialog from outliving the window if the activity stops while a
        // request is pending; resetting to null lets a later stop skip this step.
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }

        // Unregisters the listener added in onStart, so no callbacks reach a stopped activity.
        OblafenController.getInstance().getListener().removeListener(this);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id == com.technologyservices.cme.R.id.share_presence_send_btn ) {

            this.progressDialog = new ProgressDialog(this);
            
            if( shared)
            {
                progressDialog.setMessage(getString(com.technologyservices.cme.R.string.share_presence_popup_removing_message));   
            }
            else
            {
                progressDialog.setMessage(getString(com.technologyservices.cme.R.string.share_presence_popup_sharing_message));            
            }

            progressDialog.show();

            // The task runs through TaskScheduler with no delay; its outcome comes back through
            // onXdmsOperationResult.
            sendInvitation();
            
        } 
        else {
            // Any click other than send can only come from the close button here; it cancels with
            // RESULT_CANCELED and slides the popup down.
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(com.technologyservices.cme.R.anim.activity_stand_still, com.technologyservices.cme.R.anim.activity_slide_down);
        }
    }

    private void sendInvitation() {
        TaskScheduler.execute(new SharePresenceTask2(this), 0);
    }

    void onSharePresenceResult(boolean aSuccess) {
    	Log.logToSinks("SendPresenceInvitationActivity: onSharePresenceResult: success=" , aSuccess);

        // Keeps the progress dialog up for at least 1200 ms from startTime. For example, a result
        // 500 ms after the start gives remaining 700 and a 700 ms sleep, while a result after 1500
        // ms gives -300 and no wait. The upper bound skips the sleep whenever remaining is 1200 or
        // more.
        long remaining = 1200L - (System.currentTimeMillis() - startTime);
        if (remaining > 0L && remaining < 1200L) {
            try {
                Thread.sleep(remaining);
            } catch (Exception e) {
            }
        }

        // The sleep blocks the calling thread; the result is then posted to uiHandler, so
        // PresenceResultTask runs on that handler's thread rather than on the caller's.
        uiHandler.post(new PresenceResultTask(this, aSuccess));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup with the same slide-down animation as the close button but sets no
        // result; every other key is left unhandled.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            overridePendingTransition(com.technologyservices.cme.R.anim.activity_stand_still, com.technologyservices.cme.R.anim.activity_slide_down);
            return true;
        } else {    
            return false;
        }
    }

    @Override
    public void onSNCmdFailure(int commandId, String description) {
    }

    @Override
    public void onSNCmdResponse(int commandId, String response, String payload) {
    }

    @Override
    public void onGotPresenceFromHardstate() {
    }

    @Override
    public void onSnsEvent(int eventType, int status, String uri) {
    }

    @Override
    public void onConfigurationChanged() {
    }

    @Override
    public void onBuddyListUpdated() {
    }

    @Override
    public void onBuddiesChanged(Buddy[] updatedBuddies) {
    }

    @Override
    public void onDiscoverUserNetworkFinished(String expectedRemoteUri, boolean currentlyRegistered,
            boolean fileTransferCapable, String reason) {
    }

    @Override
    public void onSNContactList(BuddyList list) {
    }

    @Override
    public void onRequestSNContactListFailed() {
    }

    @Override
    public void onSubmitSNContactList(boolean success) {
    }

    @Override
    public WindowType getWindowType() {
        return WindowType.TRANSPARENT;
    }

    @Override
    public void onXdmsOperationResult(int requestId, boolean success) {
    	Log.logToSinks("SendPresenceInvitationActivity: onXdmsOperationResult: requestId=", requestId, ", success=", success);

    	// Only the result for the request this popup started is acted on.
    	if( this.requestId == requestId)
    	{
    		onSharePresenceResult(success);
    	}
    }
}
