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
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_addListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeListener(IProvisioningListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_removeListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void startDiscovery() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_startDiscovery, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void stopDiscovery() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_stopDiscovery, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isDiscoveryOngoing() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_isDiscoveryOngoing, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public List<ProvisioningDevice> getDevicesInRange() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<ProvisioningDevice> _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getDevicesInRange, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(ProvisioningDevice.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void startProvisioning(ProvisioningDevice device) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            if (device != null) {
                _data.writeInt(1);
                device.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_startProvisioning, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void startListening() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_startListening, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void stopListening() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_stopListening, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public ProvisioningDevice getProvisioningRequest() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ProvisioningDevice _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getProvisioningRequest, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? ProvisioningDevice.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void acceptProvisioningRequest(ProvisioningDevice configurationOwner) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            if (configurationOwner != null) {
                _data.writeInt(1);
                configurationOwner.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_acceptProvisioningRequest, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void rejectProvisioningRequest(ProvisioningDevice configurationOwner) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            if (configurationOwner != null) {
                _data.writeInt(1);
                configurationOwner.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_rejectProvisioningRequest, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getSMSProvisioningStep() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getSMSProvisioningStep, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getCountyNames() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String[] _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getCountyNames, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createStringArray();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String[] getCountryCodes() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String[] _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getCountryCodes, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createStringArray();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getCountryIndex() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_getCountryIndex, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void supplySMSProvisioningNumber(String number, String countryCode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            _data.writeString(number);
            _data.writeString(countryCode);
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_supplySMSProvisioningNumber, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void supplySMSProvisioningOTP(String otp) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            _data.writeString(otp);
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_supplySMSProvisioningOTP, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public boolean isListening() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.provisioning.IProvisioningManager");
            this.mRemote.transact(IProvisioningManager$Stub.TRANSACTION_isListening, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
