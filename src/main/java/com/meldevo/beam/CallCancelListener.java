/*
 * When the dialog is cancelled instead of being closed by a button, the handler clears the
 * activity's secondary call and declines the pending invitation through the call handler
 * singleton.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.VoiceCallHandler;

class CallCancelListener implements DialogInterface.OnCancelListener {

    CallCancelListener(VideoCallActivity owner) {
        this.owner = owner;
    }

    final VideoCallActivity owner;

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.clearSecondaryCall();
        VoiceCallHandler.getInstance().declineInvitation();
    }
}
