package android.aidl.oblafen.voicemail;

/**
 * Remote listener set on the service; each event is dispatched to the listeners of the owning
 * IVoicemailServiceImpl.
 */
class IVoicemailServiceImpl$IVoicemailServiceListenerImpl extends IVoicemailServiceListener$Stub {
    final IVoicemailServiceImpl owner;

    IVoicemailServiceImpl$IVoicemailServiceListenerImpl(final IVoicemailServiceImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onNewVoicemail(final int unreadCount) {
        this.owner.fireNewVoicemailEvent(unreadCount);
    }
}
