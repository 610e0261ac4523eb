/*
 * Exposes a local VideoRecorder over binder. Each call is passed straight to the recorder, while
 * completion events return through the relay listener installed in the constructor, which forwards
 * them to iListener.
 */
package android.aidl.oblafen.media;

import oblafen.media.VideoRecorder;

public class IVideoRecorderBinder extends IVideoRecorder$Stub {
    private final VideoRecorder recorder;
    /**
     * Package-private so the relay listener can read it and clear it. When it is null, events are
     * dropped.
     */
    IVideoRecorderListener iListener;


    IVideoRecorderBinder(VideoRecorder recorder) {
        this.recorder = recorder;
        recorder.setListener(new IVideoRecorderBinder$VideoRecorderListenerImpl(this));
    }

    @Override
    public boolean isRecording() {
        return recorder.isRecording();
    }

    @Override
    public void startRecording(String fileName, String folderPath, int width, int height) {
        recorder.startRecording(fileName, folderPath, width, height);
    }

    @Override
    public void stopRecording() {
        recorder.stopRecording();
    }

    @Override
    public void setRotationAngle(int angle, boolean isFrontCamera) {
        recorder.setRotationAngle(angle, isFrontCamera);
    }

    @Override
    public void setListener(IVideoRecorderListener listener) {
        this.iListener = listener;
    }

    @Override
    public void close() {
        // Cleared before the recorder closes, so a completion reported during close is not
        // forwarded.
        iListener = null;
        recorder.close();
    }
}
