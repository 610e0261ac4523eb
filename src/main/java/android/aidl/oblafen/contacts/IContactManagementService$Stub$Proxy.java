package android.aidl.oblafen.contacts;

import android.aidl.oblafen.IOblafenException;
import android.aidl.oblafen.buddylist.IBuddy;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

import oblafen.buddylist.Watcher;

/**
 * Client-side proxy that marshals each IContactManagementService call into a Binder transaction; argument
 * order and transaction codes must match the switch in IContactManagementService$Stub.onTransact exactly.
 */
class IContactManagementService$Stub$Proxy implements IContactManagementService {
    private IBinder mRemote;

    IContactManagementService$Stub$Proxy(IBinder iBinder) {
        this.mRemote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.contacts.IContactManagementService";
    }

    @Override
    public IOblafenException sharePresence(int type, String myOblafenUri, String invitedUri, String invitationToken, int invitationTtlInSeconds) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            _data.writeInt(type);
            _data.writeString(myOblafenUri);
            _data.writeString(invitedUri);
            _data.writeString(invitationToken);
            _data.writeInt(invitationTtlInSeconds);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_sharePresence, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException acceptPresenceInvitation(int type, String myOblafenUri, Watcher watcher, String status) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            _data.writeInt(type);
            _data.writeString(myOblafenUri);
            if (watcher != null) {
                _data.writeInt(1);
                watcher.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeString(status);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_acceptPresenceInvitation, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException rejectPresenceInvitation(Watcher watcher) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            if (watcher != null) {
                _data.writeInt(1);
                watcher.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_rejectPresenceInvitation, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void updateAvatar(String mimeType, byte[] data, String oblafenUri) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            _data.writeString(mimeType);
            _data.writeByteArray(data);
            _data.writeString(oblafenUri);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_updateAvatar, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public String getMyVCard() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_getMyVCard, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public boolean updateMyVCard(String vCard) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            _data.writeString(vCard);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_updateMyVCard, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IBuddy getPresenceInfoByUID(String buddyUID) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IBuddy _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            _data.writeString(buddyUID);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_getPresenceInfoByUID, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IBuddy.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public String getContactUID(String uri) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            _data.writeString(uri);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_getContactUID, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException removePresence(String oblafenUri, String group) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            _data.writeString(oblafenUri);
            _data.writeString(group);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_removePresence, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void addListener(IContactManagementServiceListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_addListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public void removeListener(IContactManagementServiceListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_removeListener, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public IOblafenException convertImsBuddyToNative(String imsBuddyUri, String nativeBuddyUri) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IOblafenException _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            _data.writeString(imsBuddyUri);
            _data.writeString(nativeBuddyUri);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_convertImsBuddyToNative, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(_reply) : null;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public int isPollingContacts() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_isPollingContacts, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean autoRemoveRcsBuddiesIfAbsentFromAddressBook) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            _data.writeInt(autoRemoveRcsBuddiesIfAbsentFromAddressBook ? 1 : 0);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_setAutoRemoveRcsBuddiesIfAbsentFromAddressBook, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public Map getUidToUriMap() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Map _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_getUidToUriMap, _data, _reply, 0);
            _reply.readException();
            _result = (Map) _reply.readHashMap(getClass().getClassLoader());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public long getLastContactDbUpdateTs() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        long _result;
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_getLastContactDbUpdateTs, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public void startPeriodicDiscovery() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_startPeriodicDiscovery, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
