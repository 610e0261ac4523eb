/*
 * Adapter registered with the local service that forwards its three message callbacks to the
 * client listener held in the outer binder. When no client listener is set, each event is dropped.
 * Any Throwable from the client call is printed and not passed back to the service.
 */
package android.aidl.oblafen.im;

import java.util.Map;

import oblafen.im.InstantMessageListener;

 class IInstantMessagingServiceBinder$InstantMessageListenerImpl implements InstantMessageListener {
  /**
   * Read on each callback, so a listener set or cleared later on the binder takes effect for the
   * next event.
   */
  final IInstantMessagingServiceBinder outer;

  IInstantMessagingServiceBinder$InstantMessageListenerImpl(IInstantMessagingServiceBinder binder) {
    this.outer = binder;
  }

  @Override
  public void onInstantMessageReceived(String sender, String destination, String text, byte[] bin, String mime, Map<String, String> headers) {
    if (outer.listener == null)
      return;
    try {
      outer.listener.onInstantMessageReceived(sender, destination, text, bin, mime, headers);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onInstantMessageSentConfirmation(String id, boolean success, int errorCode, String cpimBody) {
    if (outer.listener == null)
      return;
    try {
      outer.listener.onInstantMessageSentConfirmation(id, success, errorCode, cpimBody);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPendingVoicemailIndicator(int count, String source) {
    if (outer.listener == null)
      return;
    try {
      outer.listener.onPendingVoicemailIndicator(count, source);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
