package android.aidl.oblafen.im;

import oblafen.im.IsComposingListener;

/**
 * Binder stub registered with the remote service. Each is-composing update is passed to every IsComposingListener on the owning IInstantMessagingServiceImpl.
 */
class IInstantMessagingServiceImpl$IIsComposingListenerImpl extends IIsComposingListener$Stub {

    final IInstantMessagingServiceImpl service;

    IInstantMessagingServiceImpl$IIsComposingListenerImpl(IInstantMessagingServiceImpl service) {
        this.service = service;
    }

    @Override
    public void onIsComposingUpdate(String remoteParty, String localParty, String contribution, boolean isActive) {
        for (IsComposingListener listener : service.getIsComposingListeners()) {
            try {
                listener.onIsComposingUpdate(remoteParty, localParty, contribution, isActive);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
