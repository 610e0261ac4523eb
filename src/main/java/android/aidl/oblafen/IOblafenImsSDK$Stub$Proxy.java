package android.aidl.oblafen;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.utils.ClientVersion;

/**
 * Client-side proxy that marshals each IOblafenImsSDK call into a Binder transaction; argument
 * order and transaction codes must match the switch in IOblafenImsSDK$Stub.onTransact exactly.
 */
class IOblafenImsSDK$Stub$Proxy implements IOblafenImsSDK {
    private IBinder mRemote;

    IOblafenImsSDK$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.IOblafenImsSDK";
    }

    @Override
    public int getServiceState() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getServiceState, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getStartupFaultInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getStartupFaultInfo, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isStubMode() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_isStubMode, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenClient getOblafenClient() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenClient _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getOblafenClient, _data, _reply, 0);
            _reply.readException();
            _result = IOblafenClient$Stub.asInterface(_reply.readStrongBinder());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void addListener(IOblafenImsSDKListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_addListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeListener(IOblafenImsSDKListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_removeListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getProvisioningFaultId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getProvisioningFaultId, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getProvisioningFaultInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getProvisioningFaultInfo, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getRegistrationFaultId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getRegistrationFaultId, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getRegistrationFaultInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getRegistrationFaultInfo, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getStartupFaultId() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getStartupFaultId, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isProvisioned() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_isProvisioned, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isRegistered() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_isRegistered, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isStartupComplete() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_isStartupComplete, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getProvisioningErrorMessage() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getProvisioningErrorMessage, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getProvisioningErrorTitle() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getProvisioningErrorTitle, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isServiceReady() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_isServiceReady, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public ClientVersion getClientVersion() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ClientVersion _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getClientVersion, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? ClientVersion.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void retryProvisioning() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_retryProvisioning, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void retryRegistration() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_retryRegistration, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getProvisioningDebugErrorCode() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getProvisioningDebugErrorCode, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getRegistrationDebugErrorCode() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getRegistrationDebugErrorCode, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean triggerRegistration() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_triggerRegistration, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean triggerUnregistration() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_triggerUnregistration, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void restartProvisioningWithUrl(String configUrl) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            _data.writeString(configUrl);
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_restartProvisioningWithUrl, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void retryStartup() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_retryStartup, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void deprovision() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_deprovision, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void startAppForeground(Notification notification) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            if (notification != null) {
                _data.writeInt(1);
                notification.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_startAppForeground, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void stopAppForeground() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_stopAppForeground, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
