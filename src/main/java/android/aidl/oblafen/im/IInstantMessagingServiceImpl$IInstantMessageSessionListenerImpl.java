package android.aidl.oblafen.im;

import oblafen.im.IMParticipant;
import oblafen.im.ImSessionListener;

/**
 * Binder stub registered with the remote service. Each session callback is passed to every ImSessionListener on the owning IInstantMessagingServiceImpl.
 */
class IInstantMessagingServiceImpl$IInstantMessageSessionListenerImpl extends IInstantMessageSessionListener$Stub {

    final IInstantMessagingServiceImpl service;

    IInstantMessagingServiceImpl$IInstantMessageSessionListenerImpl(IInstantMessagingServiceImpl service) {
        this.service = service;
    }

    @Override
    public void onSessionStateChanged(String sessionId, boolean composing, int state) {
        for (ImSessionListener listener : service.getSessionListenersArray()) {
            try {
                listener.onSessionStateChanged(sessionId, composing, state);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onInstantMessageSuccessful(String messageId, String sessionId) {
        for (ImSessionListener listener : service.getSessionListenersArray()) {
            try {
                listener.onInstantMessageSuccessful(messageId, sessionId);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onInstantMessageFailed(String messageId, String sessionId, int statusCode, String reasonPhrase) {
        for (ImSessionListener listener : service.getSessionListenersArray()) {
            try {
                listener.onInstantMessageFailed(messageId, sessionId, statusCode, reasonPhrase);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onInstantMessageReceived(String sessionId, boolean composing, String uri, String displayName, byte[] content, String contentType) {
        for (ImSessionListener listener : service.getSessionListenersArray()) {
            try {
                listener.onInstantMessageReceived(sessionId, composing, uri, displayName, content, contentType);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onParticipantsUpdate(String sessionId, IMParticipant[] participants) {
        for (ImSessionListener listener : service.getSessionListenersArray()) {
            try {
                listener.onParticipantsUpdate(sessionId, participants);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onIncomingChatSession(String sessionId, boolean mostRecent) {
        for (ImSessionListener listener : service.getSessionListenersArray()) {
            try {
                listener.onIncomingChatSession(sessionId, mostRecent);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
