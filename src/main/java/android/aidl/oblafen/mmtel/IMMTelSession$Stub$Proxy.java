package android.aidl.oblafen.mmtel;

import android.aidl.oblafen.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IMMTelSession call into a Binder transaction; argument
 * order and transaction codes must match the switch in IMMTelSession$Stub.onTransact exactly.
 */
class IMMTelSession$Stub$Proxy implements IMMTelSession {
    private IBinder mRemote;

    IMMTelSession$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.mmtel.IMMTelSession";
    }

    @Override
    public IOblafenException acceptVideoOffer(boolean hasVideoIn, boolean hasVideoOut, boolean unsafeMode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeInt(hasVideoIn ? 1 : 0);
            _data.writeInt(hasVideoOut ? 1 : 0);
            _data.writeInt(unsafeMode ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_acceptVideoOffer, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getSessionId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getSessionId, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public long getActiveTimestamp() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getActiveTimestamp, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getRemoteURI() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getRemoteURI, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getLocalURI() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getLocalURI, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getResponseStatusCode() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getResponseStatusCode, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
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
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getCallHealth, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getState, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getVideoMediaType() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getVideoMediaType, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isIncoming() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_isIncoming, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isSpeakerOn() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_isSpeakerOn, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isVideoActive() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_isVideoActive, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException offerVideo(boolean hasVideoIn, boolean hasVideoOut) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeInt(hasVideoIn ? 1 : 0);
            _data.writeInt(hasVideoOut ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_offerVideo, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void rejectVideoOffer() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_rejectVideoOffer, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeVideo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_removeVideo, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void addListener(IMMTelSessionListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_addListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeListener(IMMTelSessionListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_removeListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setSpeaker(boolean on) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeInt(on ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_setSpeaker, _data, _reply, 0);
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
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_setVideoOut, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isMuteEnabled() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_isMuteEnabled, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void setMuteEnabled(boolean mute) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeInt(mute ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_setMuteEnabled, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String getVideoCodec(boolean outgoing) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeInt(outgoing ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getVideoCodec, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException startDTMF(int code) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeInt(code);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_startDTMF, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException endDTMF() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_endDTMF, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getAudioMediaType() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getAudioMediaType, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getRemoteDisplayName() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getRemoteDisplayName, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getCallPrivacy() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getCallPrivacy, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getOfferedCodecs(boolean video, String platformId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String[] _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeInt(video ? 1 : 0);
            _data.writeString(platformId);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getOfferedCodecs, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createStringArray();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isRemoteOnHold() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_isRemoteOnHold, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getAudioCodec(boolean outgoing) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeInt(outgoing ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getAudioCodec, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean hasBeenActive() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_hasBeenActive, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getDebugStats() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getDebugStats, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getSubject() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getSubject, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public long getDuration() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getDuration, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getEndReason() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getEndReason, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getCallConnectionType() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getCallConnectionType, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getCallStatistic(String attr) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeString(attr);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getCallStatistic, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isCallForwarded() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_isCallForwarded, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getCallForwardedByFromUri() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getCallForwardedByFromUri, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void setCallForwarded(boolean val) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeInt(val ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_setCallForwarded, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void setCallForwardedByFromUri(String val) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            _data.writeString(val);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_setCallForwardedByFromUri, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
