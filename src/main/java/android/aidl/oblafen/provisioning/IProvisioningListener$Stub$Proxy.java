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
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
            this.mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onDeviceFound, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onProvisioningComplete() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
            this.mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onProvisioningComplete, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onProvisioningFailed(int error) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
            _data.writeInt(error);
            this.mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onProvisioningFailed, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onProvisioningRequestReceived(ProvisioningDevice device) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
            if (device != null) {
                _data.writeInt(1);
                device.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onProvisioningRequestReceived, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onProvisioningRequestCanceled(ProvisioningDevice device) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
            if (device != null) {
                _data.writeInt(1);
                device.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onProvisioningRequestCanceled, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void onSMSProvisioningStepChanged(int step) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningListener");
            _data.writeInt(step);
            this.mRemote.transact(IProvisioningListener$Stub.TRANSACTION_onSMSProvisioningStepChanged, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
