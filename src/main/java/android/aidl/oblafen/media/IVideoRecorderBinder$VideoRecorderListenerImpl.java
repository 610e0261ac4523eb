/*
 * Relays recording-complete events from the local recorder to the remote listener the binder
 * currently holds. A DeadObjectException means the listening process is gone, so the listener is
 * dropped and later events are ignored. Other failures are printed and the listener is kept.
 */
package android.aidl.oblafen.media;

import android.os.DeadObjectException;

import oblafen.media.VideoRecorderListener;

class IVideoRecorderBinder$VideoRecorderListenerImpl implements VideoRecorderListener {
    final IVideoRecorderBinder binder;

    IVideoRecorderBinder$VideoRecorderListenerImpl(IVideoRecorderBinder iVideoRecorderBinder) {
        this.binder = iVideoRecorderBinder;
    }

    @Override
    public void onVideoRecordingComplete(boolean successful, int errorCode) {
        if (this.binder.iListener != null) {
            try {
                this.binder.iListener.onVideoRecordingComplete(successful, errorCode);
            } catch (DeadObjectException e) {
                e.printStackTrace();
                this.binder.iListener = null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
