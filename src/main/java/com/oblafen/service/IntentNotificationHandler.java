/*
 * Builds one handler per client listener interface, each holding a back-reference to this object,
 * and registerListeners hands them all to the ListenerManager. Construction alone registers
 * nothing. Handlers turn callbacks into intents from newReceiverIntent and send them with
 * broadcastBeam, which requires the beam permission, or with broadcastIntent, which does not.
 * getClient gives handlers the client or an OblafenException when none exists.
 */
package com.oblafen.service;

import android.content.Intent;

import com.oblafen.service.listeners.ListenerManager;
import com.oblafen.service.listeners.ServiceLocator;
import com.meldevo.beam.receiver.OblafenReceiver;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.OblafenClient;
import oblafen.OblafenException;
import oblafen.presence.BuddyPresenceListener;
import oblafen.provisioning.ProvisioningListener;
import oblafen.session.SessionServiceListener;
import oblafen.whiteboard.WhiteboardListener;

public class IntentNotificationHandler {
    /**
     * HistoryEventHandler indexes this array by entry type, so order matters: 0 is "im" through 7
     * "social". Reordering it changes the type reported for every entry.
     */
    static final String[] contentTypes = {"im", "voice_call", "video_call", "video_share", "voice_mail", "video_mail",
            "video_cast", "social"};
    private static final String[] presenceNames = {"offline", "busy", "online", "hyper"};

    /**
     * Supplies the application context, resources, system services and sendBroadcast for every
     * handler.
     */
    final OblafenService service;

    /**
     * Field names do not follow the held types; for example, groupListener holds a
     * HistoryEventHandler and sessionListener an ImMessageEventHandler. Go by the assignments in
     * the constructor.
     */
    ConnectionEventForwarder accountListener;
    BuddyEventHandler buddyListener;
    HistoryEventHandler groupListener;
    TelephonyIntentForwarder presenceListener;
    WhiteboardListener contactListener;
    ImMessageEventHandler sessionListener;
    FileTransferEventHandler fileTransferListener;
    ImSessionEventHandler imSessionListener;
    GroupChatIntentForwarder imMessageListener;
    VideoShareIntentForwarder historyListener;
    ProvisioningListener pushListener;
    BuddyPresenceListener avatarListener;
    SessionServiceListener ftListener;
    VoicemailListenerStub locationListener;

    /**
     * All fourteen handlers are created eagerly and held for this object's lifetime.
     */
    IntentNotificationHandler(OblafenService service) {
        this.service = service;
        accountListener = new ConnectionEventForwarder(this);
        buddyListener = new BuddyEventHandler(this);
        groupListener = new HistoryEventHandler(this);
        presenceListener = new TelephonyIntentForwarder(this);
        contactListener = new WhiteboardListenerStub(this);
        sessionListener = new ImMessageEventHandler(this);
        fileTransferListener = new FileTransferEventHandler(this);
        imSessionListener = new ImSessionEventHandler(this);
        imMessageListener = new GroupChatIntentForwarder(this);
        historyListener = new VideoShareIntentForwarder(this);
        pushListener = new ProvisioningIntentForwarder(this);
        avatarListener = new ContactEventHandler(this);
        ftListener = new SessionListenerStub(this);
        locationListener = new VoicemailListenerStub(this);
    }

    /**
     * Register with OblafenClient with appropriate listeners.
     */
    public void registerListeners() {
        // Each field is passed to the addListener that matches its type. No events reach the
        // handlers until this has run.
        ListenerManager listeners = ServiceLocator.getInstance().getListenerManager();
        listeners.addListener(accountListener);
        listeners.addListener(buddyListener);
        listeners.addListener(groupListener);
        listeners.addListener(presenceListener);
        listeners.addListener(sessionListener);
        listeners.addListener(contactListener);
        listeners.addListener(fileTransferListener);
        listeners.addListener(imSessionListener);
        listeners.addListener(imMessageListener);
        listeners.addListener(historyListener);
        listeners.addListener(pushListener);
        listeners.addListener(avatarListener);
        listeners.addListener(ftListener);
        listeners.addListener(locationListener);
    }

    /**
     * Return new Intent pointing to the receiver for broadcasting.
     */
    final Intent newReceiverIntent() {
        // The explicit component means the broadcast is delivered only to OblafenReceiver,
        // regardless of the action set later.
        return new Intent(service.getApplicationContext(), OblafenReceiver.class);
    }

    void broadcastBeam(Intent intent) {
        Log.logToSinks("IntentNoficationHandler: broadcast intent: ", intent.getAction());

        // Only receivers holding com.meldevo.beam2.ACCESS_BEAM get the intent.
        service.sendBroadcast(intent, "com.meldevo.beam2.ACCESS_BEAM");

        Log.logToSinks("IntentNoficationHandler: broadcast intent: done");
    }

    /**
     * Broadcast intent without requiring permission.
     *
     * @param i
     *         Intent to broadcast
     */
    final void broadcastIntent(Intent i) {
        Log.logToSinks("IntentNoficationHandler: sendIntentNoPermission: broadcast intent: ", i.getAction());

        // No permission is given, so any receiver matching the intent can get it.
        service.sendBroadcast(i);
        Log.logToSinks("IntentNoficationHandler: broadcast intent: done");
    }

    /**
     * Retrieve OblafenClient instance.
     *
     * @return valid OblafenClient instance
     * @throws OblafenException
     *         if no client is available.
     */
    final OblafenClient getClient() throws OblafenException {
        OblafenClientImpl client = ServiceLocator.getClient();

        if (client == null) {
            throw new OblafenException(5);
        }

        return client;
    }

    public void handleEvent(String content) {}
}
