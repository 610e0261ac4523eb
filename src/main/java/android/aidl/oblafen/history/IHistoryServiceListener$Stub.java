package android.aidl.oblafen.history;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IHistoryServiceListener
 * methods implemented by a subclass.
 */
public abstract class IHistoryServiceListener$Stub extends Binder implements IHistoryServiceListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.history.IHistoryServiceListener";
    static final int TRANSACTION_onNewHistoryEntry = 1;
    static final int TRANSACTION_onHistoryEntryUpdated = 2;
    static final int TRANSACTION_onGroupChatEntryUpdated = 3;

    public IHistoryServiceListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IHistoryServiceListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IHistoryServiceListener)) ? new IHistoryServiceListener$Stub$Proxy(iBinder) : (IHistoryServiceListener) queryLocalInterface;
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
            case TRANSACTION_onNewHistoryEntry: {
                data.enforceInterface(DESCRIPTOR);
                HistoryEntry _arg0 = data.readInt() != 0 ? HistoryEntry.CREATOR.createFromParcel(data) : null;
                boolean _result = onNewHistoryEntry(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_onHistoryEntryUpdated: {
                data.enforceInterface(DESCRIPTOR);
                HistoryEntry _arg0 = data.readInt() != 0 ? HistoryEntry.CREATOR.createFromParcel(data) : null;
                onHistoryEntryUpdated(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onGroupChatEntryUpdated: {
                data.enforceInterface(DESCRIPTOR);
                GroupChatEntry _arg0 = data.readInt() != 0 ? GroupChatEntry.CREATOR.createFromParcel(data) : null;
                onGroupChatEntryUpdated(_arg0);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
