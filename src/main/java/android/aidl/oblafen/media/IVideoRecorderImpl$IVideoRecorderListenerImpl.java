package android.aidl.oblafen.media;

import oblafen.media.VideoRecorderListener;

/**
 * Remote listener set on the recorder; the completion is passed to the listener currently set on
 * the owning IVideoRecorderImpl.
 */
class IVideoRecorderImpl$IVideoRecorderListenerImpl extends IVideoRecorderListener$Stub {
    final IVideoRecorderImpl impl;

    IVideoRecorderImpl$IVideoRecorderListenerImpl(IVideoRecorderImpl iVideoRecorderImpl) {
        this.impl = iVideoRecorderImpl;
    }

    @Override
    public void onVideoRecordingComplete(boolean successful, int errorCode) {
        VideoRecorderListener listener = this.impl.listener;
        if (listener != null) {
            try {
                listener.onVideoRecordingComplete(successful, errorCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
