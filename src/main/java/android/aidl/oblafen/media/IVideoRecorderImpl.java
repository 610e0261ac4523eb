/*
 * Wraps a remote IVideoRecorder as a local VideoRecorder. Every call is forwarded over binder, and
 * a RemoteException is printed and rethrown as a RuntimeException with no message. The constructor
 * registers a listener object built around this instance with the remote recorder. setListener
 * only changes the local listener field, which close clears before closing the remote recorder.
 */
package android.aidl.oblafen.media;

import android.os.RemoteException;

import oblafen.media.VideoRecorder;
import oblafen.media.VideoRecorderListener;

public class IVideoRecorderImpl implements VideoRecorder {
    private final IVideoRecorder iRecorder;
    /**
     * Package-private so the listener object built around this instance can reach it.
     */
    VideoRecorderListener listener;

    /**
     * Throws RemoteException if registering with the remote recorder fails, so no instance exists
     * without a registered listener.
     */
    IVideoRecorderImpl(IVideoRecorder connection) throws RemoteException {
        iRecorder = connection;
        iRecorder.setListener(new IVideoRecorderImpl$IVideoRecorderListenerImpl(this));
    }

    @Override
    public boolean isRecording() {
        try {
            return iRecorder.isRecording();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void startRecording(String fileName, String folderPath, int width, int height) {
        try {
            iRecorder.startRecording(fileName, folderPath, width, height);
        }catch(RemoteException e){
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void stopRecording() {
        try {
            iRecorder.stopRecording();
        }catch(RemoteException e){
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void setListener(VideoRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public void close() {
        try {
            // Cleared first, so the listener stays cleared even when the remote close throws.
            this.listener = null;
            iRecorder.close();
        }catch (RemoteException e){
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void setRotationAngle(int angle, boolean isFrontCamera) {
        try {
            iRecorder.setRotationAngle(angle, isFrontCamera);
        }catch (RemoteException e){
            e.printStackTrace();
            throw new RuntimeException();
        }
    }
}
