/*
 * Receives the three video-share callbacks from the remote service and passes each one to every
 * listener registered on the owning IVideoShareServiceImpl. Each callback asks the owner for its
 * current listeners and calls them one by one. It catches any Throwable per listener, so one
 * failing listener neither stops the rest nor escapes back into the binder transaction that
 * delivered the event.
 */
package android.aidl.oblafen.videoshare;

import oblafen.videoshare.VideoShareListener;

/**
 * Listener implementation which forwards AIDL-events to the listeners registered at the owning bridge.
 */
class IVideoShareServiceImpl$IVideoShareServiceListenerBinder extends IVideoShareServiceListener$Stub {
    final IVideoShareServiceImpl owner;

    IVideoShareServiceImpl$IVideoShareServiceListenerBinder(final IVideoShareServiceImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoShareStateChanged(final boolean local, final int remoteId) {
        // getListeners copies the list under the owner's lock, so this loop runs without that lock
        // and is not disturbed by listeners added or removed meanwhile.
        for (final VideoShareListener listener : this.owner.getListeners()) {
            try {
                listener.onVideoShareStateChanged(local, remoteId);
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCallHealthChanged(final int newHealth) {
        for (final VideoShareListener listener : this.owner.getListeners()) {
            try {
                listener.onCallHealthChanged(newHealth);
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRemoteIsRecording(final boolean recording) {
        for (final VideoShareListener listener : this.owner.getListeners()) {
            try {
                listener.onRemoteIsRecording(recording);
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
