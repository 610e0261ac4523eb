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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getServiceState, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getStartupFaultInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getStartupFaultInfo, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isStubMode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_isStubMode, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenClient getOblafenClient() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenClient _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getOblafenClient, data, reply, 0);
            reply.readException();
            _result = IOblafenClient$Stub.asInterface(reply.readStrongBinder());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void addListener(IOblafenImsSDKListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_addListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeListener(IOblafenImsSDKListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_removeListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getProvisioningFaultId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getProvisioningFaultId, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getProvisioningFaultInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getProvisioningFaultInfo, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getRegistrationFaultId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getRegistrationFaultId, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getRegistrationFaultInfo() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getRegistrationFaultInfo, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getStartupFaultId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getStartupFaultId, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isProvisioned() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_isProvisioned, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isRegistered() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_isRegistered, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isStartupComplete() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_isStartupComplete, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getProvisioningErrorMessage() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getProvisioningErrorMessage, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getProvisioningErrorTitle() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getProvisioningErrorTitle, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean isServiceReady() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_isServiceReady, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public ClientVersion getClientVersion() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        ClientVersion _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getClientVersion, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? ClientVersion.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void retryProvisioning() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_retryProvisioning, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void retryRegistration() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_retryRegistration, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getProvisioningDebugErrorCode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getProvisioningDebugErrorCode, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getRegistrationDebugErrorCode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_getRegistrationDebugErrorCode, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean triggerRegistration() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_triggerRegistration, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean triggerUnregistration() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_triggerUnregistration, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void restartProvisioningWithUrl(String configUrl) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            data.writeString(configUrl);
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_restartProvisioningWithUrl, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void retryStartup() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_retryStartup, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void deprovision() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_deprovision, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startAppForeground(Notification notification) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            if (notification != null) {
                data.writeInt(1);
                notification.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_startAppForeground, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void stopAppForeground() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.IOblafenImsSDK");
            this.mRemote.transact(IOblafenImsSDK$Stub.TRANSACTION_stopAppForeground, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
