/*
 * Turns connection listener callbacks into broadcast intents: each forwarding callback asks the
 * shared IntentNotificationHandler for a fresh receiver intent, sets an action and extras, and
 * hands it back to the same handler to broadcast. State changes, end-user messages, confirmations
 * and registration errors are forwarded. Sign-out instead triggers a registration refresh on the
 * controller singleton, and the remaining callbacks do nothing.
 */
package com.oblafen.service;

import android.content.Intent;
import android.os.Parcelable;

import com.meldevo.utils.Log;

import oblafen.ConnectionStateListener;
import oblafen.EndUserConfirmation;
import oblafen.EndUserMessage;

/**
 *
 * Forwards broadcast intents on connection events that concern user
 */
class ConnectionEventForwarder implements ConnectionStateListener {
    /**
     * Supplies both the blank receiver intents and the broadcast path, so every intent sent here
     * goes out through it.
     */
    final IntentNotificationHandler handler;

    ConnectionEventForwarder(IntentNotificationHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSignedIn() {
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onSignedOut() {
        // The controller singleton may not exist yet, so the refresh is skipped when the lookup
        // returns null.
        OblafenApiController controller = OblafenApiController.getInstance();
        if (controller!=null){
            controller.onRegistrationRefresh();
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onError(int errorType, String errorInfo) {
    }

    @Override
    public void onErrorDetail(int errorType, String errorInfo, String errorDetail) {
    }

    @Override
    public void onMessage(String msg) {
    }

    @Override
    public void onWiFiCallingChanged(boolean isEnable) {
    }

    @Override
    public void onStateChanged(int connectionState) {
        Log.logToSinks("IntentNotificationHandler: onConnectionStateChanged: connectionState=", connectionState);
        // A state of -1 is dropped without a broadcast; every other value is sent as the
        // connectionState extra.
        if (connectionState != -1) {
            Intent notiIntent = handler.newReceiverIntent();
            notiIntent.setAction("com.oblafen.service.CONNECTION_STATE_CHANGED");
            notiIntent.putExtra("connectionState", connectionState);
            // Lets receivers of this broadcast run at foreground priority.
            notiIntent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);

            handler.broadcastIntent(notiIntent);
        }
    }

    @Override
    public void onEndUserMessage(EndUserMessage message) {
        Log.logToSinks("IntentNotificationHandler: onUserMessage: message=", message);
        Intent notiIntent = handler.newReceiverIntent();
        notiIntent.setAction("com.oblafen.service.END_USER_MESSAGE");
        // The cast selects the Parcelable overload of putExtra, and it throws ClassCastException
        // if the message does not implement Parcelable.
        notiIntent.putExtra("message", (Parcelable) message);

        handler.broadcastIntent(notiIntent);
    }

    @Override
    public void onRegistrationStateChanged(int errorCode) {
        Intent notiIntent = handler.newReceiverIntent();
        notiIntent.setAction("com.oblafen.service.ASYNC_ERROR");
        // Every registration state change is broadcast under the error action, whatever the code.
        notiIntent.putExtra("error_code", errorCode);
        handler.broadcastIntent(notiIntent);
    }

    @Override
    public void onEndUserConfirmation(EndUserConfirmation message) {

        Intent notiIntent = handler.newReceiverIntent();
        notiIntent.setAction("com.oblafen.service.END_USER_MESSAGE1.2");
        notiIntent.putExtra("message", (Parcelable) message);

        handler.broadcastIntent(notiIntent);
    }

}
