/*
 * Client-side proxy for a frame handler in another process. Every call writes the interface token,
 * then its arguments in the exact order IVideoFrameHandler$Stub.onTransact reads them, and sends
 * them under transaction codes 1 to 6. Calls are synchronous, rethrow the remote side's exception
 * through readException, and always recycle both parcels. Frames reach the handler in one of two
 * ways: as a byte array copied into the parcel (onVideoFrame), or, after a shared memory region
 * has been passed over, as a short notice carrying only metadata (onVideoFrameReady).
 */
package android.aidl.oblafen.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;

class IVideoFrameHandler$Stub$Proxy implements IVideoFrameHandler {
    private IBinder mRemote;

    IVideoFrameHandler$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.media.IVideoFrameHandler";
    }

    public void init(int frameWidth, int frameHeight, int frameStride, String frameColorFormat) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoFrameHandler");
            _data.writeInt(frameWidth);
            _data.writeInt(frameHeight);
            _data.writeInt(frameStride);
            _data.writeString(frameColorFormat);
            this.mRemote.transact(1, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void setMemfile(ParcelFileDescriptor memFile, int memFileSize) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoFrameHandler");
            // Nullable parcelables are sent with a presence flag: 1 followed by the descriptor, or
            // a lone 0 for null. The stub reads the flag first, so dropping it would shift every
            // later field.
            if (memFile != null) {
                _data.writeInt(1);
                memFile.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // The size is written after the optional descriptor, matching the stub, which reads it
            // only after the descriptor is rebuilt.
            _data.writeInt(memFileSize);
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void setMemfileBySharedMemory(SharedMemory memFile) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoFrameHandler");
            if (memFile != null) {
                _data.writeInt(1);
                memFile.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Only the flags and the length travel here. The shown receiver reads the frame bytes from the
     * region passed by setMemfileBySharedMemory.
     */
    public boolean onVideoFrameReady(boolean autofocus, int orientation, int dataLength) throws RemoteException {
        boolean _result = true;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoFrameHandler");
            _data.writeInt(autofocus ? 1 : 0);
            _data.writeInt(orientation);
            _data.writeInt(dataLength);
            this.mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
            // The reply int becomes the result: 0 gives false and any other value gives true,
            // mirroring the stub writing 1 or 0.
            if (_reply.readInt() == 0) {
                _result = false;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public boolean onVideoFrame(byte[] frameData, boolean autofocus, int orientation, int dataLength) throws RemoteException {
        boolean _result = true;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoFrameHandler");
            // writeByteArray copies the whole array into the parcel, so each call carries a full
            // frame. A null array is also accepted and arrives as null.
            _data.writeByteArray(frameData);
            _data.writeInt(autofocus ? 1 : 0);
            _data.writeInt(orientation);
            _data.writeInt(dataLength);
            this.mRemote.transact(5, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() == 0) {
                _result = false;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void release() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IVideoFrameHandler");
            this.mRemote.transact(6, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
