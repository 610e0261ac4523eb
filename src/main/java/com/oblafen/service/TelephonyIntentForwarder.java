/*
 * Announces an incoming ringing call and ignores the other telephony callbacks. On state 2 it
 * fetches the ringing session from the client's telephony service. When native phone mode is on,
 * it passes the session id to the native phone through a separate broadcast. Otherwise it
 * broadcasts a voice or video incoming-call intent with the caller's URI and name.
 */
package com.oblafen.service;

import android.content.Intent;

import com.meldevo.utils.Log;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.TelephonyService;
import oblafen.telephony.TelephonyServiceListener;

/**
 *
 * Forward Broadcast intents from Telephony calls
 */
class TelephonyIntentForwarder implements TelephonyServiceListener {
    final IntentNotificationHandler service;

    TelephonyIntentForwarder(IntentNotificationHandler service) {
        this.service = service;
    }

    @Override
    public void onSpeakerStateChanged(boolean enabled, boolean succeeded) {
    }

    @Override
    public void onCallDiverted(String remoteUri, String remoteDisplayName, String reason) {

    }

    @Override
    public void onCallReplaced() {

    }

    @Override
    public void onTelephonyStateChanged(int newState) {

        Log.log("IntentNotificationHandler :", " TelephonyServiceListenerImpl : newState : ", newState);

        // 2: an incoming call is ringing
        if (2 == newState) {
            try {
                Intent notiIntent = service.newReceiverIntent();

                TelephonyService tservice = (TelephonyService) service.getClient().getService("telephony");
                MMtelSession mmCall = tservice.getRingingCall();
                String remoteDisplayName = mmCall.getRemoteDisplayName();
                String remoteUri = mmCall.getRemoteURI();
                int mediaType = mmCall.getVideoMediaType();

                // The mode is read from the settings on each ringing event, so a change takes
                // effect on the next call.
                if (service.service.getSettings().nativePhoneMode) {
                    Log.logToSinks("IntentNotificationHandler: onTelephonyStateChanged: will be handle by the native phone");

                    Intent nativeIntent = new Intent("com.android.phone.IMS_INCOMING_CALL");
                    nativeIntent.putExtra("android:sipCallID", mmCall.getSessionId());
                    // The same session id is placed under both the call-ID extra and the offer
                    // extra.
                    nativeIntent.putExtra("android:sipOfferSD", mmCall.getSessionId());

                    service.broadcastBeam(nativeIntent);
                } else {
                    // A video media type of 0 means voice; any other value, for example 1, selects
                    // the video action.
                    if (mediaType == 0) {
                        notiIntent.setAction("com.oblafen.service.mmtel.INCOMING_VOICE_CALL");
                    } else {
                        notiIntent.setAction("com.oblafen.service.mmtel.INCOMING_VIDEO_CALL");
                    }

                    notiIntent.putExtra("remote_uri", remoteUri);
                    // The name extra is left out when the session has no display name, while
                    // remote_uri is always set, even when it is null.
                    if (remoteDisplayName != null) {
                        notiIntent.putExtra("remote_name", remoteDisplayName);
                    }

                    service.broadcastIntent(notiIntent);
                }

            } catch (Exception e) {
                // Any exception during the lookup or the broadcast is printed, and the ringing
                // event is dropped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRemoteCallStateChanged() {

    }

}
