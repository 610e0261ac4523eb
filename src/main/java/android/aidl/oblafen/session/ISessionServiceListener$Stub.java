package android.aidl.oblafen.session;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract ISessionServiceListener
 * methods implemented by a subclass.
 */
public abstract class ISessionServiceListener$Stub extends Binder implements ISessionServiceListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.session.ISessionServiceListener";
    static final int TRANSACTION_onSessionReceived = 1;
    static final int TRANSACTION_onSessionStateChanged = 2;
    static final int TRANSACTION_onSessionDataReceived = 3;
    static final int TRANSACTION_onSessionBigDataReceived = 4;

    public ISessionServiceListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static ISessionServiceListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof ISessionServiceListener)) ? new ISessionServiceListener$Stub$Proxy(iBinder) : (ISessionServiceListener) queryLocalInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_onSessionReceived: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                onSessionReceived(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSessionStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                int _arg1 = data.readInt();
                onSessionStateChanged(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSessionDataReceived: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                byte[] _arg2 = data.createByteArray();
                onSessionDataReceived(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSessionBigDataReceived: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                onSessionBigDataReceived(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
