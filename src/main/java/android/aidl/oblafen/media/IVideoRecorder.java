/*
 * Operations of a video recorder that can be called across processes. Each may throw
 * RemoteException when the call crosses a binder and fails.
 */
package android.aidl.oblafen.media;

import android.os.IInterface;
import android.os.RemoteException;

public interface IVideoRecorder extends IInterface {
    void close() throws RemoteException;

    boolean isRecording() throws RemoteException;

    void setListener(IVideoRecorderListener iVideoRecorderListener) throws RemoteException;

    void setRotationAngle(int angle, boolean isFrontCamera) throws RemoteException;

    void startRecording(java.lang.String fileName, java.lang.String folderPath, int width, int height) throws RemoteException;

    void stopRecording() throws RemoteException;
}
