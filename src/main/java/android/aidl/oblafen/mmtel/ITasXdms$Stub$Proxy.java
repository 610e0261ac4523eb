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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_fetchDoc, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public TasCDIVRule[] getCDIVRules() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        TasCDIVRule[] _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getCDIVRules, data, reply, 0);
            reply.readException();
            _result = reply.createTypedArray(TasCDIVRule.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public TasCDIVRule getCDIVRuleByType(int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        TasCDIVRule _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            data.writeInt(type);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getCDIVRuleByType, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? TasCDIVRule.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException addCDIVRule(int type, String destination) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            data.writeInt(type);
            data.writeString(destination);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_addCDIVRule, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException removeCDIVRule(int atIndex) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            data.writeInt(atIndex);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_removeCDIVRule, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void removeCDIVRuleId(String id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            data.writeString(id);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_removeCDIVRuleId, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeCDIVUnknowns() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_removeCDIVUnknowns, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void configureBAIC(int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureBAIC, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void configureBOIC(int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureBOIC, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void configureBAOC(int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureBAOC, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void configureTIR(int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureTIR, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void configureOIP(int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureOIP, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void configureTIP(int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureTIP, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void configureOIR(int state) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            data.writeInt(state);
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_configureOIR, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getBAIC() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getBAIC, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getBOIC() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getBOIC, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getBAOC() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getBAOC, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getTIR() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getTIR, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getOIP() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getOIP, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getTIP() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getTIP, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int getOIR() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.mmtel.ITasXdms");
            this.mRemote.transact(ITasXdms$Stub.TRANSACTION_getOIR, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }
}
