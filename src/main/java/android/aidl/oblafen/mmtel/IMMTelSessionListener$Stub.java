package android.aidl.oblafen.mmtel;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IMMTelSessionListener
 * methods implemented by a subclass.
 */
public abstract class IMMTelSessionListener$Stub extends Binder implements IMMTelSessionListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.mmtel.IMMTelSessionListener";
    static final int TRANSACTION_onSessionStateChanged = 1;
    static final int TRANSACTION_onVideoAccepted = 2;
    static final int TRANSACTION_onVideoOffered = 3;
    static final int TRANSACTION_onVideoRejected = 4;
    static final int TRANSACTION_onVideoRemoved = 5;
    static final int TRANSACTION_onCallHealth = 6;
    static final int TRANSACTION_onCallPropertiesChanged = 7;

    public IMMTelSessionListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IMMTelSessionListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IMMTelSessionListener)) ? new IMMTelSessionListener$Stub$Proxy(iBinder) : (IMMTelSessionListener) queryLocalInterface;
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
            case TRANSACTION_onSessionStateChanged: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onSessionStateChanged(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onVideoAccepted: {
                data.enforceInterface(DESCRIPTOR);
                onVideoAccepted();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onVideoOffered: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onVideoOffered(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onVideoRejected: {
                data.enforceInterface(DESCRIPTOR);
                onVideoRejected();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onVideoRemoved: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onVideoRemoved(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCallHealth: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                onCallHealth(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCallPropertiesChanged: {
                data.enforceInterface(DESCRIPTOR);
                onCallPropertiesChanged();
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
