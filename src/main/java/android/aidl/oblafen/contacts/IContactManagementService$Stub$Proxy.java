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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            data.writeInt(type);
            data.writeString(myOblafenUri);
            data.writeString(invitedUri);
            data.writeString(invitationToken);
            data.writeInt(invitationTtlInSeconds);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_sharePresence, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException acceptPresenceInvitation(int type, String myOblafenUri, Watcher watcher, String status) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            data.writeInt(type);
            data.writeString(myOblafenUri);
            if (watcher != null) {
                data.writeInt(1);
                watcher.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(status);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_acceptPresenceInvitation, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException rejectPresenceInvitation(Watcher watcher) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            if (watcher != null) {
                data.writeInt(1);
                watcher.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_rejectPresenceInvitation, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void updateAvatar(String mimeType, byte[] data, String oblafenUri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            data.writeString(mimeType);
            data.writeByteArray(data);
            data.writeString(oblafenUri);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_updateAvatar, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String getMyVCard() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_getMyVCard, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public boolean updateMyVCard(String vCard) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            data.writeString(vCard);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_updateMyVCard, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IBuddy getPresenceInfoByUID(String buddyUID) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IBuddy _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            data.writeString(buddyUID);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_getPresenceInfoByUID, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IBuddy.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public String getContactUID(String uri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            data.writeString(uri);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_getContactUID, data, reply, 0);
            reply.readException();
            _result = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public IOblafenException removePresence(String oblafenUri, String group) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            data.writeString(oblafenUri);
            data.writeString(group);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_removePresence, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void addListener(IContactManagementServiceListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_addListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeListener(IContactManagementServiceListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_removeListener, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IOblafenException convertImsBuddyToNative(String imsBuddyUri, String nativeBuddyUri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IOblafenException _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            data.writeString(imsBuddyUri);
            data.writeString(nativeBuddyUri);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_convertImsBuddyToNative, data, reply, 0);
            reply.readException();
            _result = reply.readInt() != 0 ? IOblafenException.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public int isPollingContacts() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_isPollingContacts, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void setAutoRemoveRcsBuddiesIfAbsentFromAddressBook(boolean autoRemoveRcsBuddiesIfAbsentFromAddressBook) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            data.writeInt(autoRemoveRcsBuddiesIfAbsentFromAddressBook ? 1 : 0);
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_setAutoRemoveRcsBuddiesIfAbsentFromAddressBook, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public Map getUidToUriMap() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Map _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_getUidToUriMap, data, reply, 0);
            reply.readException();
            _result = (Map) reply.readHashMap(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public long getLastContactDbUpdateTs() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        long _result;
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_getLastContactDbUpdateTs, data, reply, 0);
            reply.readException();
            _result = reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return _result;
    }

    @Override
    public void startPeriodicDiscovery() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.contacts.IContactManagementService");
            this.mRemote.transact(IContactManagementService$Stub.TRANSACTION_startPeriodicDiscovery, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
