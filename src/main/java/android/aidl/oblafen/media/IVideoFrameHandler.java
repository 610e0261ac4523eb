/*
 * Frame handler contract shared by the camera side and the media service: init describes the frame
 * format, a memory region may be handed over, frames arrive one per call, and release ends use.
 */
package android.aidl.oblafen.media;

import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;

public interface IVideoFrameHandler extends IInterface {
    boolean onVideoFrame(byte[] frameData, boolean autofocus, int orientation, int dataLength) throws RemoteException;

    boolean onVideoFrameReady(boolean autofocus, int orientation, int dataLength) throws RemoteException;

    void release() throws RemoteException;

    void setMemfile(ParcelFileDescriptor parcelFileDescriptor, int memFileSize) throws RemoteException;

    void setMemfileBySharedMemory(SharedMemory sharedMemory) throws RemoteException;

    void init(int frameWidth, int frameHeight, int frameStride, String frameColorFormat) throws RemoteException;
}
