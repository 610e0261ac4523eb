/*
 * Click handler that clears the activity's secondary call and then declines the pending invitation
 * through the call handler singleton.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.VoiceCallHandler;

class EndCallClickListener implements View.OnClickListener {

    EndCallClickListener(VideoCallActivity owner) {
        this.owner = owner;
    }

    final VideoCallActivity owner;

    @Override
    public void onClick(View v) {
        owner.clearSecondaryCall();
        VoiceCallHandler.getInstance().declineInvitation();
    }
}
