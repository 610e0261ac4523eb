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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_addVideoShareListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IOblafenException acceptIncoming() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_acceptIncoming, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void rejectIncoming() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_rejectIncoming, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setVideoOut() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_setVideoOut, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getIncomingState() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_getIncomingState, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getOutgoingState() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_getOutgoingState, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getRemoteUri() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_getRemoteUri, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException startOutgoing(String remoteUri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            data.writeString(remoteUri);
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_startOutgoing, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getCallHealth() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_getCallHealth, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getVideoCodec(boolean in) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            data.writeInt(in ? 1 : 0);
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_getVideoCodec, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void endCall() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_endCall, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void stopOutgoing() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_stopOutgoing, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getEndReason(boolean live) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            data.writeInt(live ? 1 : 0);
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_getEndReason, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean startLocalRecording(String fileName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            data.writeString(fileName);
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_startLocalRecording, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void stopLocalRecording() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_stopLocalRecording, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isLocalRecording() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_isLocalRecording, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isRemoteRecording() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_isRemoteRecording, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void stopRemoteRecording() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.videoshare.IVideoShareService");
            this.mRemote.transact(IVideoShareService$Stub.TRANSACTION_stopRemoteRecording, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
