/*
 * Client-side half of the media service call: each method packs its arguments into a Parcel, sends
 * it through the remote binder under a fixed transaction code, and unpacks the reply. Codes 1 to 4
 * and the order of written values must match what IMediaService$Stub.onTransact reads, or the
 * other side decodes the wrong fields. Every call is synchronous (flags 0) and rethrows any
 * exception the service reported, through readException. Both parcels are recycled in finally
 * whether or not the call succeeds.
 */
package android.aidl.oblafen.media;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IMediaService$Stub$Proxy implements IMediaService {
    private IBinder mRemote;

    IMediaService$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.media.IMediaService";
    }

    public IVideoFrameHandler createNewVideoInFrameHandler(boolean isfilter) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
            _data.writeInt(isfilter ? 1 : 0);
            // The boolean travels as an int, 1 or 0. The returned binder is wrapped by
            // asInterface, which gives null when the service sent no handler.
            this.mRemote.transact(1, _data, _reply, 0);
            _reply.readException();
            IVideoFrameHandler _result = IVideoFrameHandler$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void setNewVideoOutFrameHandler(IVideoFrameHandler handler) throws RemoteException {
        IBinder iBinder = null;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
            // A null handler is sent as a null binder rather than failing here.
            if (handler != null) {
                iBinder = handler.asBinder();
            }
            _data.writeStrongBinder(iBinder);
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public String getRecommendedVideoResolution() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
            this.mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
            String _result = _reply.readString();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public IVideoRecorder getNewVideoRecorder() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.media.IMediaService");
            this.mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
            IVideoRecorder _result = IVideoRecorder$Stub.asInterface(_reply.readStrongBinder());
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
