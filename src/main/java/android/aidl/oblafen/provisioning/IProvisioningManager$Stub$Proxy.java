package android.aidl.oblafen.provisioning;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.provisioning.ProvisioningDevice;

/**
 * Client-side proxy that marshals each IProvisioningManager call into a Binder transaction; argument
 * order and transaction codes must match the switch in IProvisioningManager$Stub.onTransact exactly.
 */
class IProvisioningManager$Stub$Proxy implements IProvisioningManager {
    private IBinder mRemote;

    IProvisioningManager$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.provisioning.IProvisioningManager";
    }

    @Override
    public void addListener(IProvisioningListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_addListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeListener(IProvisioningListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_removeListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startDiscovery() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_startDiscovery, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void stopDiscovery() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_stopDiscovery, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isDiscoveryOngoing() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_isDiscoveryOngoing, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public List<ProvisioningDevice> getDevicesInRange() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        List<ProvisioningDevice> _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getDevicesInRange, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArrayList(ProvisioningDevice.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void startProvisioning(ProvisioningDevice device) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            if (device != null) {
                data.writeInt(1);
                device.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_startProvisioning, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startListening() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_startListening, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void stopListening() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_stopListening, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public ProvisioningDevice getProvisioningRequest() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ProvisioningDevice _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getProvisioningRequest, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? ProvisioningDevice.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void acceptProvisioningRequest(ProvisioningDevice configurationOwner) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            if (configurationOwner != null) {
                data.writeInt(1);
                configurationOwner.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_acceptProvisioningRequest, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void rejectProvisioningRequest(ProvisioningDevice configurationOwner) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            if (configurationOwner != null) {
                data.writeInt(1);
                configurationOwner.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_rejectProvisioningRequest, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getSMSProvisioningStep() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getSMSProvisioningStep, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getCountyNames() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getCountyNames, data, reply, 0);
            reply.readException();
            _result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getCountryCodes() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String[] _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getCountryCodes, data, reply, 0);
            reply.readException();
            _result = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getCountryIndex() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getCountryIndex, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void supplySMSProvisioningNumber(String number, String countryCode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            data.writeString(number);
            data.writeString(countryCode);
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_supplySMSProvisioningNumber, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void supplySMSProvisioningOTP(String otp) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            data.writeString(otp);
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_supplySMSProvisioningOTP, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean isListening() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_isListening, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }
}
