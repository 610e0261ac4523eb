/*
 * Receives instant-message events from the remote messaging service through the binder stub it
 * extends, and hands each one to every InstantMessageListener registered on the owning
 * IInstantMessagingServiceImpl. Each callback loops over a copied array of listeners, so listeners
 * added or removed during a dispatch do not change the loop in progress.
 */
package android.aidl.oblafen.im;

import java.util.Map;

import oblafen.im.InstantMessageListener;

class IInstantMessagingServiceImpl$IInstantMessageListenerImpl extends IInstantMessageListener$Stub {

    final IInstantMessagingServiceImpl service;

    IInstantMessagingServiceImpl$IInstantMessageListenerImpl(IInstantMessagingServiceImpl service) {
        this.service = service;
    }

    @Override
    public void onInstantMessageReceived(String from, String to, String body, byte[] bytes, String mimeType, Map headers) {
        // A Throwable from one listener is printed and swallowed, so the remaining listeners still
        // get the event and nothing propagates back into the binder call.
        for (InstantMessageListener listener : service.getListenersArray()) {
            try {
                listener.onInstantMessageReceived(from, to, body, bytes, mimeType, headers);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onInstantMessageSentConfirmation(String destination, boolean success, int errorCode, String errorDescription) {
        for (InstantMessageListener listener : service.getListenersArray()) {
            try {
                listener.onInstantMessageSentConfirmation(destination, success, errorCode, errorDescription);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onPendingVoicemailIndicator(int count, String sender) {
        for (InstantMessageListener listener : service.getListenersArray()) {
            try {
                listener.onPendingVoicemailIndicator(count, sender);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

}
