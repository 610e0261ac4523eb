/*
 * Turns file transfer callbacks into broadcasts aimed at OblafenReceiver through the owner. A new
 * incoming transfer and a successful completion each become an intent carrying the id under
 * "session_id". On completion, the direction is looked up in the ft2 service to choose between the
 * outgoing and incoming completed actions. Failure, progress, state and location callbacks are
 * ignored.
 */
package com.oblafen.service;

import android.content.Intent;

import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;

class FileTransferEventHandler implements FileTransferListener {
    final IntentNotificationHandler owner;

    /**
     * Initialize a new listener.
     */
    FileTransferEventHandler(IntentNotificationHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onIncomingFileTransfer(String sessionId) {
        // newReceiverIntent gives an explicit intent for OblafenReceiver, and broadcastBeam sends
        // it with the beam access permission.
        Intent i = owner.newReceiverIntent();
        i.setAction("com.oblafen.service.im.INCOMING_FT_SESSION");
        i.putExtra("session_id", sessionId);
        owner.broadcastBeam(i);
    }

    @Override
    public void onFileTransferFailed(String sessionId) {

    }

    @Override
    public void onFileTransferProgress(String sessionId, double progress) {

    }

    @Override
    public void onFileTransferStateChanged(String sessionId) {

    }

    @Override
    public void onFileTransferComplete(String ftId, boolean isSucessful, int errorCode) {
        try {
            Log.log("IntentNotificationHandler : onFileTransferComplete ftId=", ftId, ", isSucessful=", isSucessful,
                    ", errorCode=", errorCode);

            // An unsuccessful transfer produces no broadcast; its errorCode is only logged.
            if (isSucessful) {
                OblafenClient client = ServiceLocator.getClient();
                // Without a client, a completed transfer is dropped without a broadcast.
                if (client != null) {
                    FileTransferService ftService = (FileTransferService) client.getService("ft2");
                    // The direction comes from the transfer's info record. Any exception during
                    // the lookup ends in the catch below, and nothing is sent.
                    if (ftService.getFileTransferInfo(ftId).isOutgoing) {
                        Intent i = owner.newReceiverIntent();
                        i.setAction("com.oblafen.service.im.OUTGOING_FT_COMPLETED");
                        i.putExtra("session_id", ftId);
                        owner.broadcastBeam(i);
                    } else {
                        Intent i = owner.newReceiverIntent();
                        i.setAction("com.oblafen.service.im.INCOMING_FT_COMPLETED");
                        i.putExtra("session_id", ftId);
                        owner.broadcastBeam(i);
                    }
                }
            }
        } catch (Exception e) {
            // Every failure is only printed, so this callback never throws back into the client.
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationPullReceived(String remoteUri, String id) {

    }

    @Override
    public void onLocationShareReceived(LocationShareInfo info) {

    }
}
