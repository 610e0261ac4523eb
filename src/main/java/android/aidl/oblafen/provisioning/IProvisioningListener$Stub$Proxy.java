package android.aidl.oblafen.provisioning;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.provisioning.ProvisioningDevice;

/**
 * Client-side proxy that marshals each IProvisioningListener call into a Binder transaction; argument
 * order and transaction codes must match the switch in IProvisioningListener$Stub.onTransact exactly.
 */
class IProvisioningListener$Stub$Proxy implements IProvisioningListener {
    private IBinder mRemote;

    IProvisioningListener$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.provisioning.IProvisioningListener";
    }

    @Override
    public void onDeviceFound() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
            this.mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onDeviceFound, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onProvisioningComplete() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
            this.mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onProvisioningComplete, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onProvisioningFailed(int error) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
            data.writeInt(error);
            this.mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onProvisioningFailed, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onProvisioningRequestReceived(ProvisioningDevice device) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
            if (device != null) {
                data.writeInt(1);
                device.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onProvisioningRequestReceived, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onProvisioningRequestCanceled(ProvisioningDevice device) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
            if (device != null) {
                data.writeInt(1);
                device.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onProvisioningRequestCanceled, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void onSMSProvisioningStepChanged(int step) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
            data.writeInt(step);
            this.mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onSMSProvisioningStepChanged, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
