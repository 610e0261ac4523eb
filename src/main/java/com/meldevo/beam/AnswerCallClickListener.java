/*
 * Click handler that answers a waiting second call from the video call screen.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.VoiceCallHandler;

import oblafen.mmtel.MMtelSession;

class AnswerCallClickListener implements View.OnClickListener {

    AnswerCallClickListener(VideoCallActivity owner, MMtelSession callSession, Contact contactObj) {
        this.owner = owner;
        this.callSession = callSession;
        this.contactObj = contactObj;
    }

    final VideoCallActivity owner;
    final MMtelSession callSession;
    final Contact contactObj;

    @Override
    public void onClick(View v) {
        // The secondary call UI is cleared and terminateBackgroundCall is reset first, so both
        // answer paths below start with the flag false.
        owner.clearSecondaryCall();
        owner.terminateBackgroundCall = false;
        // A video call is handed to the activity with its session and contact. A voice call is
        // answered through the call service, and then the in-call dialer screen is opened.
        if (VoiceCallHandler.getInstance().isVideoCall(callSession)) {
            owner.answerSecondaryCallInfo(callSession, contactObj);
        } else {
            VoiceCallHandler.getCallService().answerCall(false, false);
            DialerInCallActivity.launch(owner);
        }
    }
}
