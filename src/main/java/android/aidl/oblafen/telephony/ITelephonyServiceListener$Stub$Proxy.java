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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
            data.writeInt(state);
            this.mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onTelephonyStateChanged, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onCallDiverted(String reason, String targetDisplayname, String targetAor) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
            data.writeString(reason);
            data.writeString(targetDisplayname);
            data.writeString(targetAor);
            this.mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onCallDiverted, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onRemoteCallStateChanged() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
            this.mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onRemoteCallStateChanged, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onCallReplaced() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
            this.mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onCallReplaced, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSpeakerStateChanged(boolean test, boolean changed) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.telephony.ITelephonyServiceListener");
            data.writeInt(test ? 1 : 0);
            data.writeInt(changed ? 1 : 0);
            this.mRemote.transact(ITelephonyServiceListener$Stub.TRANSACTION_onSpeakerStateChanged, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
