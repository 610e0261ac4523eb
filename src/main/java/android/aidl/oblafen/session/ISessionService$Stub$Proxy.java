package android.aidl.oblafen.session;

import android.aidl.oblafen.media.IMediaService;
import android.aidl.oblafen.media.IMediaService$Stub;
import android.aidl.oblafen.videoshare.IVideoShareService;
import android.aidl.oblafen.videoshare.IVideoShareService$Stub;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.session.SessionInfo;

/**
 * Client-side proxy that marshals each ISessionService call into a Binder transaction; argument
 * order and transaction codes must match the switch in ISessionService$Stub.onTransact exactly.
 */
class ISessionService$Stub$Proxy implements ISessionService {
    private IBinder mRemote;

    ISessionService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.session.ISessionService";
    }

    @Override
    public String createSession(String[] participantList, String sessionType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeStringArray(participantList);
            data.writeString(sessionType);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_createSession, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void leaveSession(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_leaveSession, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void acceptSession(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_acceptSession, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void rejectSession(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_rejectSession, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public SessionInfo getSessionInfo(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        SessionInfo _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getSessionInfo, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? SessionInfo.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean canSketchUndo(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_canSketchUndo, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getSketchFrames(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getSketchFrames, data, reply, 0);
            reply.readException();
            _result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getOngoingSession() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getOngoingSession, data, reply, 0);
            reply.readException();
            _result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void sendData(String sessionId, String name, byte[] data) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            data.writeString(name);
            data.writeByteArray(data);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_sendData, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void sendBigData(String sessionId, String mimeType, String encodedData) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            data.writeString(mimeType);
            data.writeString(encodedData);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_sendBigData, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getMySelfUri() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getMySelfUri, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void addSessionServiceListener(ISessionServiceListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_addSessionServiceListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeSessionServiceListener(ISessionServiceListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_removeSessionServiceListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IVideoShareService getVideoShareService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IVideoShareService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getVideoShareService, data, reply, 0);
            reply.readException();
            _result = IVideoShareService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IMediaService getMediaService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IMediaService _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getMediaService, data, reply, 0);
            reply.readException();
            _result = IMediaService$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getSketchDirectives(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getSketchDirectives, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getSketchDirectivesInFile(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getSketchDirectivesInFile, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void downloadSketchImage(String sessionId, String imageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            data.writeString(imageName);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_downloadSketchImage, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isSketchImageDownloaded(String sessionId, String imageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            data.writeString(imageName);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_isSketchImageDownloaded, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isSketchImageDownloadEnabled(String sessionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_isSketchImageDownloadEnabled, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }
}
