/*
 * Click handler that accepts the pending invitation and moves to the in-call dialer screen.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.VoiceCallHandler;

class ContinueCallClickListener implements View.OnClickListener {

    ContinueCallClickListener(VideoCallActivity owner) {
        this.owner = owner;
    }

    final VideoCallActivity owner;

    @Override
    public void onClick(View v) {
        owner.clearSecondaryCall();
        // Cleared before accepting and launching the dialer, so the flag is already false when
        // this activity leaves the foreground.
        owner.shouldHoldOnPause = false;
        VoiceCallHandler.getInstance().acceptInvitation(true);
        DialerInCallActivity.launch(owner);
    }
}
