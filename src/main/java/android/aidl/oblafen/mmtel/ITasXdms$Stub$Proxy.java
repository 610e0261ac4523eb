package android.aidl.oblafen.mmtel;

import android.aidl.oblafen.IOblafenException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.mmtel.TasCDIVRule;

/**
 * Client-side proxy that marshals each ITasXdms call into a Binder transaction; argument
 * order and transaction codes must match the switch in ITasXdms$Stub.onTransact exactly.
 */
class ITasXdms$Stub$Proxy implements ITasXdms {
    private IBinder mRemote;

    ITasXdms$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.mmtel.ITasXdms";
    }

    @Override
    public boolean fetchDoc() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_fetchDoc, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public TasCDIVRule[] getCDIVRules() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        TasCDIVRule[] _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getCDIVRules, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArray(TasCDIVRule.CREATOR);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public TasCDIVRule getCDIVRuleByType(int type) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        TasCDIVRule _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            _data.writeInt(type);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getCDIVRuleByType, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? TasCDIVRule.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException addCDIVRule(int type, String destination) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            _data.writeInt(type);
            _data.writeString(destination);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_addCDIVRule, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException removeCDIVRule(int atIndex) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            _data.writeInt(atIndex);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_removeCDIVRule, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void removeCDIVRuleId(String id) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            _data.writeString(id);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_removeCDIVRuleId, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeCDIVUnknowns() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_removeCDIVUnknowns, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void configureBAIC(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            _data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureBAIC, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void configureBOIC(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            _data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureBOIC, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void configureBAOC(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            _data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureBAOC, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void configureTIR(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            _data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureTIR, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void configureOIP(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            _data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureOIP, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void configureTIP(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            _data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureTIP, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void configureOIR(int state) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            _data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureOIR, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public int getBAIC() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getBAIC, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getBOIC() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getBOIC, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getBAOC() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getBAOC, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getTIR() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getTIR, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getOIP() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getOIP, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getTIP() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getTIP, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int getOIR() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getOIR, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }
}
