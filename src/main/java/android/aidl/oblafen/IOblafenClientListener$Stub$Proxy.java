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
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClientListener");
            _data.writeInt(result);
            this.mRemote.transact(IOblafenClientListener$Stub.TRANSACTION_onOmaReconfiguredComplete, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onForceUpgrade(String upgradeToVer, String forceUpgradeMsg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClientListener");
            _data.writeString(upgradeToVer);
            _data.writeString(forceUpgradeMsg);
            this.mRemote.transact(IOblafenClientListener$Stub.TRANSACTION_onForceUpgrade, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onRegInfoEvent(int state, String reason) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenClientListener");
            _data.writeInt(state);
            _data.writeString(reason);
            this.mRemote.transact(IOblafenClientListener$Stub.TRANSACTION_onRegInfoEvent, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
