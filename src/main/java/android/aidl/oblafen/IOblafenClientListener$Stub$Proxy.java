package android.aidl.oblafen;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that marshals each IOblafenClientListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IOblafenClientListener$Stub.onTransact exactly.
 */
class IOblafenClientListener$Stub$Proxy implements IOblafenClientListener {
    private IBinder mRemote;

    IOblafenClientListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.IOblafenClientListener";
    }

    @Override
    public void onOmaReconfiguredComplete(int result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClientListener");
            data.writeInt(result);
            this.mRemote.transact(IOblafenClientListener$Stub.TRANSACTION_onOmaReconfiguredComplete, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onForceUpgrade(String upgradeToVer, String forceUpgradeMsg) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClientListener");
            data.writeString(upgradeToVer);
            data.writeString(forceUpgradeMsg);
            this.mRemote.transact(IOblafenClientListener$Stub.TRANSACTION_onForceUpgrade, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onRegInfoEvent(int state, String reason) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenClientListener");
            data.writeInt(state);
            data.writeString(reason);
            this.mRemote.transact(IOblafenClientListener$Stub.TRANSACTION_onRegInfoEvent, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
