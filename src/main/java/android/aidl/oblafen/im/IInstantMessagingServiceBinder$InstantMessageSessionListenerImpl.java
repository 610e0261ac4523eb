package android.aidl.oblafen.im;

import oblafen.im.IMParticipant;
import oblafen.im.ImSessionListener;

/**
 * Relays session events to the remote session listener currently set on the outer binder. It does nothing while none is set.
 */
class IInstantMessagingServiceBinder$InstantMessageSessionListenerImpl implements ImSessionListener {
  final IInstantMessagingServiceBinder outer;

  IInstantMessagingServiceBinder$InstantMessageSessionListenerImpl(IInstantMessagingServiceBinder binder) {
    this.outer = binder;
  }

  @Override
  public void onSessionStateChanged(String sessionId, boolean composing, int state) {
    if (outer.sessionListener == null)
      return;
    try {
      outer.sessionListener.onSessionStateChanged(sessionId, composing, state);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onInstantMessageSuccessful(String messageId, String sessionId) {
    if (outer.sessionListener == null)
      return;
    try {
      outer.sessionListener.onInstantMessageSuccessful(messageId, sessionId);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onInstantMessageFailed(String messageId, String sessionId, int statusCode, String reasonPhrase) {
    if (outer.sessionListener == null)
      return;
    try {
      outer.sessionListener.onInstantMessageFailed(messageId, sessionId, statusCode, reasonPhrase);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onInstantMessageReceived(String sessionId, boolean composing, String uri, String displayName, byte[] content, String contentType) {
    if (outer.sessionListener == null)
      return;
    try {
      outer.sessionListener.onInstantMessageReceived(sessionId, composing, uri, displayName, content, contentType);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onParticipantsUpdate(String sessionId, IMParticipant[] participants) {
    if (outer.sessionListener == null)
      return;
    try {
      outer.sessionListener.onParticipantsUpdate(sessionId, participants);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onIncomingChatSession(String sessionId, boolean mostRecent) {
    if (outer.sessionListener == null)
      return;
    try {
      outer.sessionListener.onIncomingChatSession(sessionId, mostRecent);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
