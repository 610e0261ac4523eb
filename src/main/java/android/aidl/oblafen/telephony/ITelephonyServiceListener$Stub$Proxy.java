package android.aidl.oblafen.telephony;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each ITelephonyServiceListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in ITelephonyServiceListener$Stub.onTransact exactly.
 */
class ITelephonyServiceListener$Stub$Proxy implements ITelephonyServiceListener {
    private IBinder mRemote;

    ITelephonyServiceListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.telephony.ITelephonyServiceListener";
    }

    @Override
    public void onTelephonyStateChanged(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
            _data.writeInt(state);
            this.mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onTelephonyStateChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onCallDiverted(String reason, String targetDisplayname, String targetAor) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
            _data.writeString(reason);
            _data.writeString(targetDisplayname);
            _data.writeString(targetAor);
            this.mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onCallDiverted, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onRemoteCallStateChanged() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
            this.mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onRemoteCallStateChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onCallReplaced() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
            this.mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onCallReplaced, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onSpeakerStateChanged(boolean test, boolean changed) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
            _data.writeInt(test ? 1 : 0);
            _data.writeInt(changed ? 1 : 0);
            this.mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onSpeakerStateChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
