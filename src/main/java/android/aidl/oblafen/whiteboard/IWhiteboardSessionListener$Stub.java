package android.aidl.oblafen.whiteboard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.whiteboard.WhiteboardBrush;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IWhiteboardSessionListener
 * methods implemented by a subclass.
 */
public abstract class IWhiteboardSessionListener$Stub extends Binder implements IWhiteboardSessionListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.whiteboard.IWhiteboardSessionListener";
    static final int TRANSACTION_onSessionStateChanged = 1;
    static final int TRANSACTION_onRemoteBrushChanged = 2;
    static final int TRANSACTION_onMoveCursorTo = 3;
    static final int TRANSACTION_onPointAddedToSegment = 4;
    static final int TRANSACTION_onClear = 5;
    static final int TRANSACTION_onBackgroundChanged = 6;
    static final int TRANSACTION_onClearBackground = 7;

    public IWhiteboardSessionListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IWhiteboardSessionListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IWhiteboardSessionListener)) ? new IWhiteboardSessionListener$Stub$Proxy(iBinder) : (IWhiteboardSessionListener) queryLocalInterface;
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
            case TRANSACTION_onRemoteBrushChanged: {
                data.enforceInterface(DESCRIPTOR);
                WhiteboardBrush _arg0 = data.readInt() != 0 ? WhiteboardBrush.CREATOR.createFromParcel(data) : null;
                onRemoteBrushChanged(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onMoveCursorTo: {
                data.enforceInterface(DESCRIPTOR);
                float _arg0 = data.readFloat();
                float _arg1 = data.readFloat();
                onMoveCursorTo(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onPointAddedToSegment: {
                data.enforceInterface(DESCRIPTOR);
                float _arg0 = data.readFloat();
                float _arg1 = data.readFloat();
                boolean _arg2 = data.readInt() != 0;
                onPointAddedToSegment(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onClear: {
                data.enforceInterface(DESCRIPTOR);
                onClear();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onBackgroundChanged: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                onBackgroundChanged(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onClearBackground: {
                data.enforceInterface(DESCRIPTOR);
                onClearBackground();
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
