/*
 * Broadcasts chat session lifecycle events through the owner: an invitation to a new session,
 * flagged as group or not, and a session that has terminated. Both intents carry the id under
 * "session_id". Message, delivery and participant callbacks are no-ops.
 */
package com.oblafen.service;

import android.content.Intent;

import oblafen.im.IMParticipant;
import oblafen.im.ImSessionListener;

class ImSessionEventHandler implements ImSessionListener {
    final IntentNotificationHandler owner;

    /**
     * Start a new implementation of the ImSessionListener.
     */
    ImSessionEventHandler(IntentNotificationHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onInstantMessageReceived(String remoteUri, boolean greetingMsg, String displayedName, String mimeType, byte[] content, String id) {
        //no-op
    }

    @Override
    public void onInstantMessageFailed(String remoteUri, String id, int code, String reason) {
        //no-op
    }

    @Override
    public void onInstantMessageSuccessful(String remoteUri, String id) {
        //no-op
    }

    @Override
    public void onParticipantsUpdate(String sessionId, IMParticipant[] participants) {
        //no-op
    }

    @Override
    public void onSessionStateChanged(final String sessionId, boolean terminated, int reason) {
        // State changes that do not terminate the session are ignored, and the reason is never
        // forwarded.
        if (terminated) {
            Intent i = owner.newReceiverIntent();
            i.setAction("com.oblafen.service.im.GROUP_IM_SESSION_ENDED");
            i.putExtra("session_id", sessionId);
            owner.broadcastBeam(i);
        }
    }

    /**
     * Invoked when an invitation to a new session has been received.
     */
    @Override
    public void onIncomingChatSession(String sessionId, boolean isGroupChat) {
        Intent i = owner.newReceiverIntent();
        i.setAction("com.oblafen.service.im.INCOMING_IM_SESSION");
        i.putExtra("session_id", sessionId);
        // One action covers both one-to-one and group invitations, so receivers must read this
        // flag to tell them apart.
        i.putExtra("is_group_chat", isGroupChat);
        owner.broadcastBeam(i);
    }
}
