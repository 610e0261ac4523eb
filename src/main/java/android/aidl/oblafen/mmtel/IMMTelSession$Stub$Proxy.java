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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeInt(hasVideoIn ? 1 : 0);
            data.writeInt(hasVideoOut ? 1 : 0);
            data.writeInt(unsafeMode ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_acceptVideoOffer, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getSessionId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getSessionId, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public long getActiveTimestamp() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        long _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getActiveTimestamp, data, reply, 0);
            reply.readException();
            _result = reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getRemoteURI() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getRemoteURI, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getLocalURI() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getLocalURI, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getResponseStatusCode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getResponseStatusCode, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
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
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getCallHealth, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getState() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getState, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getVideoMediaType() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getVideoMediaType, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isIncoming() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_isIncoming, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isSpeakerOn() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_isSpeakerOn, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isVideoActive() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_isVideoActive, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException offerVideo(boolean hasVideoIn, boolean hasVideoOut) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeInt(hasVideoIn ? 1 : 0);
            data.writeInt(hasVideoOut ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_offerVideo, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void rejectVideoOffer() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_rejectVideoOffer, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeVideo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_removeVideo, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void addListener(IMMTelSessionListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_addListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeListener(IMMTelSessionListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_removeListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setSpeaker(boolean on) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeInt(on ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_setSpeaker, data, reply, 0);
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
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_setVideoOut, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isMuteEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_isMuteEnabled, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void setMuteEnabled(boolean mute) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeInt(mute ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_setMuteEnabled, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getVideoCodec(boolean outgoing) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeInt(outgoing ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getVideoCodec, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException startDTMF(int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeInt(code);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_startDTMF, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException endDTMF() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_endDTMF, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getAudioMediaType() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getAudioMediaType, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getRemoteDisplayName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getRemoteDisplayName, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getCallPrivacy() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getCallPrivacy, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getOfferedCodecs(boolean video, String platformId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeInt(video ? 1 : 0);
            data.writeString(platformId);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getOfferedCodecs, data, reply, 0);
            reply.readException();
            _result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isRemoteOnHold() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_isRemoteOnHold, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getAudioCodec(boolean outgoing) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeInt(outgoing ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getAudioCodec, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean hasBeenActive() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_hasBeenActive, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getDebugStats() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getDebugStats, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getSubject() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getSubject, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public long getDuration() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        long _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getDuration, data, reply, 0);
            reply.readException();
            _result = reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getEndReason() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getEndReason, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getCallConnectionType() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getCallConnectionType, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getCallStatistic(String attr) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeString(attr);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getCallStatistic, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isCallForwarded() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_isCallForwarded, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getCallForwardedByFromUri() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_getCallForwardedByFromUri, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void setCallForwarded(boolean val) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeInt(val ? 1 : 0);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_setCallForwarded, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setCallForwardedByFromUri(String val) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.IMMTelSession");
            data.writeString(val);
            this.mRemote.transact(IMMTelSession$Stub.TRANSACTION_setCallForwardedByFromUri, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
