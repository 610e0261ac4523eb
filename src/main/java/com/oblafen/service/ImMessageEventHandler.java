/*
 * Forwards two instant-message events as broadcasts through the owner: pending voicemail indicator
 * counts, and send confirmations that failed with reason -10. Incoming instant messages are
 * ignored.
 */
package com.oblafen.service;

import android.content.Intent;

import java.util.Map;

import oblafen.im.InstantMessageListener;

class ImMessageEventHandler implements InstantMessageListener {
    final IntentNotificationHandler owner;

    /**
     * Initialize new implementation.
     */
    ImMessageEventHandler(IntentNotificationHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onPendingVoicemailIndicator(int newCount, String msg) {
        Intent i = owner.newReceiverIntent();
        i.setAction("com.oblafen.service.im.INCOMING_VOICEMAIL_INDICATOR");
        // The count is forwarded as received, and info carries msg unchanged, null included.
        i.putExtra("count", newCount);
        i.putExtra("info", msg);
        owner.broadcastBeam(i);
    }

    @Override
    public void onInstantMessageSentConfirmation(String msgId, boolean isSent, int reason, String info) {
        // Only this one failure reason is broadcast. Successful sends and failures with any other
        // reason produce nothing, so the errorCode extra is always -10.
        if (!isSent && reason == -10) {
            Intent i = owner.newReceiverIntent();
            i.setAction("com.oblafen.service.im.ACTION_OUTGOING_IM_FAILED");
            i.putExtra("errorCode", reason);
            i.putExtra("messageId", msgId);
            owner.broadcastBeam(i);
        }
    }

    @Override
    public void onInstantMessageReceived(String from, String to, String mimeType, byte[] content, String displayedName, Map<String, String> additionalHeaders) {
        //not implemented
    }
}
