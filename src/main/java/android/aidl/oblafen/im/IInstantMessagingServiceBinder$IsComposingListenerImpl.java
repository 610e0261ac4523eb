package android.aidl.oblafen.im;

import oblafen.im.IsComposingListener;

/**
 * Relays is-composing updates to the remote listener currently set on the outer binder. It does nothing while none is set.
 */
class IInstantMessagingServiceBinder$IsComposingListenerImpl implements IsComposingListener {
  final IInstantMessagingServiceBinder outer;

  IInstantMessagingServiceBinder$IsComposingListenerImpl(IInstantMessagingServiceBinder binder) {
    this.outer = binder;
  }

  @Override
  public void onIsComposingUpdate(String remoteParty, String localParty, String contribution, boolean isActive) {
    if (outer.isComposingListener == null)
      return;
    try {
      outer.isComposingListener.onIsComposingUpdate(remoteParty, localParty, contribution, isActive);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
