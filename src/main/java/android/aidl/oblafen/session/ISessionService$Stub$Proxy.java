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
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeStringArray(participantList);
            _data.writeString(sessionType);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_createSession, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void leaveSession(String sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_leaveSession, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void acceptSession(String sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_acceptSession, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void rejectSession(String sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_rejectSession, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public SessionInfo getSessionInfo(String sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        SessionInfo _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getSessionInfo, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? SessionInfo.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean canSketchUndo(String sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_canSketchUndo, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getSketchFrames(String sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String[] _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getSketchFrames, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createStringArray();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getOngoingSession() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String[] _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getOngoingSession, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createStringArray();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void sendData(String sessionId, String name, byte[] data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            _data.writeString(name);
            _data.writeByteArray(data);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_sendData, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void sendBigData(String sessionId, String mimeType, String encodedData) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            _data.writeString(mimeType);
            _data.writeString(encodedData);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_sendBigData, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String getMySelfUri() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getMySelfUri, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void addSessionServiceListener(ISessionServiceListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_addSessionServiceListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeSessionServiceListener(ISessionServiceListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_removeSessionServiceListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IVideoShareService getVideoShareService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IVideoShareService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getVideoShareService, _data, _reply, 0);
            _reply.readException();
            _result = IVideoShareService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IMediaService getMediaService() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IMediaService _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getMediaService, _data, _reply, 0);
            _reply.readException();
            _result = IMediaService$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getSketchDirectives(String sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getSketchDirectives, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getSketchDirectivesInFile(String sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_getSketchDirectivesInFile, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void downloadSketchImage(String sessionId, String imageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            _data.writeString(imageName);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_downloadSketchImage, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isSketchImageDownloaded(String sessionId, String imageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            _data.writeString(imageName);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_isSketchImageDownloaded, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isSketchImageDownloadEnabled(String sessionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.session.ISessionService");
            _data.writeString(sessionId);
            this.mRemote.transact(ISessionService$Stub.TRANSACTION_isSketchImageDownloadEnabled, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
