/*
 * Binder interface for the media service: it creates frame handlers for camera input, registers a
 * handler for video output, and fetches a recorder and the recommended resolution.
 */
package android.aidl.oblafen.media;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMediaService extends IInterface {
    IVideoFrameHandler createNewVideoInFrameHandler(boolean isfilter) throws RemoteException;

    IVideoRecorder getNewVideoRecorder() throws RemoteException;

    String getRecommendedVideoResolution() throws RemoteException;

    void setNewVideoOutFrameHandler(IVideoFrameHandler iVideoFrameHandler) throws RemoteException;
}
