package android.aidl.oblafen.contacts;

import android.aidl.oblafen.IOblafenException;
import android.aidl.oblafen.buddylist.IBuddy;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

import oblafen.buddylist.Watcher;

/**
 * Service-side base: decodes incoming transactions and dispatches to the abstract IContactManagementService
 * methods implemented by a subclass.
 */
public abstract class IContactManagementService$Stub extends Binder implements IContactManagementService {
    private static final String DESCRIPTOR = "android.aidl.oblafen.contacts.IContactManagementService";
    static final int TRANSACTION_sharePresence = 1;
    static final int TRANSACTION_acceptPresenceInvitation = 2;
    static final int TRANSACTION_rejectPresenceInvitation = 3;
    static final int TRANSACTION_updateAvatar = 4;
    static final int TRANSACTION_getMyVCard = 5;
    static final int TRANSACTION_updateMyVCard = 6;
    static final int TRANSACTION_getPresenceInfoByUID = 7;
    static final int TRANSACTION_getContactUID = 8;
    static final int TRANSACTION_removePresence = 9;
    static final int TRANSACTION_addListener = 10;
    static final int TRANSACTION_removeListener = 11;
    static final int TRANSACTION_convertImsBuddyToNative = 12;
    static final int TRANSACTION_isPollingContacts = 13;
    static final int TRANSACTION_setAutoRemoveRcsBuddiesIfAbsentFromAddressBook = 14;
    static final int TRANSACTION_getUidToUriMap = 15;
    static final int TRANSACTION_getLastContactDbUpdateTs = 16;
    static final int TRANSACTION_startPeriodicDiscovery = 17;

    public IContactManagementService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static IContactManagementService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        return (queryLocalInterface == null || !(queryLocalInterface instanceof IContactManagementService)) ? new IContactManagementService$Stub$Proxy(iBinder) : (IContactManagementService) queryLocalInterface;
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
            case TRANSACTION_sharePresence: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                String _arg2 = data.readString();
                String _arg3 = data.readString();
                int _arg4 = data.readInt();
                IOblafenException _result = sharePresence(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_acceptPresenceInvitation: {
                data.enforceInterface(DESCRIPTOR);
                int _arg0 = data.readInt();
                String _arg1 = data.readString();
                Watcher _arg2 = data.readInt() != 0 ? Watcher.CREATOR.createFromParcel(data) : null;
                String _arg3 = data.readString();
                IOblafenException _result = acceptPresenceInvitation(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_rejectPresenceInvitation: {
                data.enforceInterface(DESCRIPTOR);
                Watcher _arg0 = data.readInt() != 0 ? Watcher.CREATOR.createFromParcel(data) : null;
                IOblafenException _result = rejectPresenceInvitation(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_updateAvatar: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                byte[] _arg1 = data.createByteArray();
                String _arg2 = data.readString();
                updateAvatar(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getMyVCard: {
                data.enforceInterface(DESCRIPTOR);
                String _result = getMyVCard();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_updateMyVCard: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                boolean _result = updateMyVCard(_arg0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getPresenceInfoByUID: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                IBuddy _result = getPresenceInfoByUID(_arg0);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getContactUID: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _result = getContactUID(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_removePresence: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                IOblafenException _result = removePresence(_arg0, _arg1);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_addListener: {
                data.enforceInterface(DESCRIPTOR);
                IContactManagementServiceListener _arg0 = IContactManagementServiceListener$Stub.asInterface(data.readStrongBinder());
                addListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_removeListener: {
                data.enforceInterface(DESCRIPTOR);
                IContactManagementServiceListener _arg0 = IContactManagementServiceListener$Stub.asInterface(data.readStrongBinder());
                removeListener(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_convertImsBuddyToNative: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                String _arg1 = data.readString();
                IOblafenException _result = convertImsBuddyToNative(_arg0, _arg1);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_isPollingContacts: {
                data.enforceInterface(DESCRIPTOR);
                int _result = isPollingContacts();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setAutoRemoveRcsBuddiesIfAbsentFromAddressBook: {
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0 = data.readInt() != 0;
                setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getUidToUriMap: {
                data.enforceInterface(DESCRIPTOR);
                Map _result = getUidToUriMap();
                reply.writeNoException();
                reply.writeMap(_result);
                return true;
            }
            case TRANSACTION_getLastContactDbUpdateTs: {
                data.enforceInterface(DESCRIPTOR);
                long _result = getLastContactDbUpdateTs();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            }
            case TRANSACTION_startPeriodicDiscovery: {
                data.enforceInterface(DESCRIPTOR);
                startPeriodicDiscovery();
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
