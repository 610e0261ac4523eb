/*
 * Broadcasts an incoming-group-chat intent for new group chat invitations, but only when the
 * client's auto-accept setting is off; the other group chat callbacks do nothing. The client comes
 * from the service locator and the group chat service from that client. The intent is built and
 * sent through the shared IntentNotificationHandler.
 */
package com.oblafen.service;

import android.content.Intent;
import android.text.TextUtils;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.chat.RcsGroupChatInfo;
import oblafen.chat.RcsGroupChatListener;
import oblafen.chat.RcsGroupChatService;

/**
 *
 * Broadcast listening to GroupChat information
 */
class GroupChatIntentForwarder implements RcsGroupChatListener {
    final IntentNotificationHandler service;

    GroupChatIntentForwarder(IntentNotificationHandler service) {
        this.service = service;
    }

    @Override
    public void onComposing(String chatId, String[] composingUris) {

    }

    @Override
    public void onGroupMessage(String chatId, String msgId, String from, String content, String contentType, int type) {

    }

    @Override
    public void onChatMessageFailed(String msgId, String to, int errorCode) {

    }

    @Override
    public void onConnectivityChange(String chatId, int state) {

    }

    @Override
    public void onChatMessageSucceeded(String msgId, String to) {

    }

    @Override
    public void onParticipantChange(String chatId, String participant, int state, int reason) {

    }

    @Override
    public void onNewGroupChat(String contribId, String initiator, String participants[], final int reason) {
        OblafenClient client = ServiceLocator.getOblafenClient();

        // Only the exact string "0" disables auto-accept; any other value, or a null result,
        // leaves it enabled and nothing is broadcast.
        boolean isGroupChatAutoAcceptDisabled = "0".equals(client.getConfig("RCS.AUTO_ACCEPT_GROUP_CHAT"));

        Log.logToSinks("IntentNoficationHelper: onNewGroupChat: isGroupChatAutoAcceptDisabled=", isGroupChatAutoAcceptDisabled);

        if (isGroupChatAutoAcceptDisabled) {

            try {
                RcsGroupChatService imService = (RcsGroupChatService) client.getService("groupchat");
                // Chat info is fetched only for the subject: a null result or an empty subject
                // leaves the subject extra out, while contribId and initiator are always set.
                RcsGroupChatInfo chatinfo = imService.getGroupChatInfo(contribId);
                Intent notiIntent = service.newReceiverIntent();
                notiIntent.setAction("com.oblafen.service.im.INCOMING_GROUP_CHAT");
                notiIntent.putExtra("contribId", contribId);
                notiIntent.putExtra("initiator", initiator);
                if (chatinfo != null) {
                    if (!TextUtils.isEmpty(chatinfo.subject)) {
                        notiIntent.putExtra("subject", chatinfo.subject);
                    }
                }

                service.broadcastIntent(notiIntent);
            } catch (Exception e) {
                // Any exception while looking up the service or building and sending the intent is
                // printed, and the invitation is not broadcast.
                e.printStackTrace();
            }
        }
    }
}
