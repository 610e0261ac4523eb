package android.aidl.oblafen.videoshare;

import android.aidl.oblafen.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IVideoShareService call into a Binder transaction; argument
 * order and transaction codes must match the switch in IVideoShareService$Stub.onTransact exactly.
 */
class IVideoShareService$Stub$Proxy implements IVideoShareService {
    private IBinder mRemote;

    IVideoShareService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.videoshare.IVideoShareService";
    }

    @Override
    public void addVideoShareListener(IVideoShareServiceListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_addVideoShareListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IOblafenException acceptIncoming() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_acceptIncoming, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void rejectIncoming() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_rejectIncoming, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setVideoOut() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_setVideoOut, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getIncomingState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_getIncomingState, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getOutgoingState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_getOutgoingState, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getRemoteUri() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_getRemoteUri, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException startOutgoing(String remoteUri) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            _data.writeString(remoteUri);
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_startOutgoing, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getCallHealth() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_getCallHealth, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getVideoCodec(boolean in) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            _data.writeInt(in ? 1 : 0);
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_getVideoCodec, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void endCall() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_endCall, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void stopOutgoing() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_stopOutgoing, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getEndReason(boolean live) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            _data.writeInt(live ? 1 : 0);
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_getEndReason, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean startLocalRecording(String fileName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            _data.writeString(fileName);
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_startLocalRecording, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void stopLocalRecording() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_stopLocalRecording, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isLocalRecording() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_isLocalRecording, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isRemoteRecording() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_isRemoteRecording, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void stopRemoteRecording() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_stopRemoteRecording, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
