package android.aidl.oblafen.buddylist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.Uri;
import oblafen.buddylist.Watcher;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IBuddyListListener
 * methods implemented by a subclass.
 */
public abstract class IBuddyListListener$Stub extends Binder implements IBuddyListListener {
    private static final String DESCRIPTOR = "android.aidl.oblafen.buddylist.IBuddyListListener";
    static final int TRANSACTION_onBuddiesChanged = 1;
    static final int TRANSACTION_onGotPresenceFromHardstate = 2;
    static final int TRANSACTION_onIBuddyListUpdated = 3;
    static final int TRANSACTION_onRequestSNContactListFailed = 4;
    static final int TRANSACTION_onSNCmdFailure = 5;
    static final int TRANSACTION_onSNCmdResponse = 6;
    static final int TRANSACTION_onSNContactList = 7;
    static final int TRANSACTION_onSnsEvent = 8;
    static final int TRANSACTION_onSubmitSNContactList = 9;
    static final int TRANSACTION_onWatcherUpdate = 10;
    static final int TRANSACTION_onServiceCapsUpdated = 11;
    static final int TRANSACTION_onDiscoverUserNetworkFinished = 12;
    static final int TRANSACTION_onConfigurationChanged = 13;
    static final int TRANSACTION_onXdmsOperationResult = 14;

    public IBuddyListListener$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IBuddyListListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IBuddyListListener)) ? new IBuddyListListener$Stub$Proxy(iBinder) : (IBuddyListListener) queryLocalInterface;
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
            case TRANSACTION_onBuddiesChanged: {
                data.enforceInterface(DESCRIPTOR);
                List<IBuddy> _arg0 = data.createTypedArrayList(IBuddy.CREATOR);
                onBuddiesChanged(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onGotPresenceFromHardstate: {
                data.enforceInterface(DESCRIPTOR);
                onGotPresenceFromHardstate();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onIBuddyListUpdated: {
                data.enforceInterface(DESCRIPTOR);
                onIBuddyListUpdated();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onRequestSNContactListFailed: {
                data.enforceInterface(DESCRIPTOR);
                onRequestSNContactListFailed();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSNCmdFailure: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                onSNCmdFailure(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSNCmdResponse: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                onSNCmdResponse(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSNContactList: {
                data.enforceInterface(DESCRIPTOR);
                List<IBuddy> _arg0 = data.createTypedArrayList(IBuddy.CREATOR);
                onSNContactList(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSnsEvent: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                int _arg1 = data.readInt();
                String _arg2 = data.readString();
                onSnsEvent(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onSubmitSNContactList: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                onSubmitSNContactList(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onWatcherUpdate: {
                data.enforceInterface(DESCRIPTOR);
                Watcher[] _arg0 = data.createTypedArray(Watcher.CREATOR);
                onWatcherUpdate(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onServiceCapsUpdated: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                Uri _arg1 = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                int _arg2 = data.readInt();
                onServiceCapsUpdated(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onDiscoverUserNetworkFinished: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _arg1 = data.readInt() != 0;
                boolean _arg2 = data.readInt() != 0;
                String _arg3 = data.readString();
                onDiscoverUserNetworkFinished(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onConfigurationChanged: {
                data.enforceInterface(DESCRIPTOR);
                onConfigurationChanged();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onXdmsOperationResult: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                boolean _arg1 = data.readInt() != 0;
                onXdmsOperationResult(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
