/*
 * Client-side half of the buddy list binder interface: each method packs its arguments into a
 * pooled Parcel, sends it with a fixed transaction code through the remote IBinder, and unpacks
 * the reply. Every call writes the interface token first, then its arguments in declaration order,
 * and the matching case in IBuddyListService$Stub.onTransact reads them back in the same order, so
 * codes and field order here and there must change together. Calls are synchronous: transact
 * blocks until the service replies, and readException rethrows any exception the service reported
 * before any result is read. Nullable parcelable values travel behind an int flag, 1 followed by
 * the object's fields or 0 for null.
 */
package android.aidl.oblafen.buddylist;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

import oblafen.Uri;
import oblafen.buddylist.Watcher;

/**
 * Package-private, so callers reach it only through IBuddyListService$Stub.asInterface, which
 * builds one when the binder does not belong to the calling process.
 */
class IBuddyListService$Stub$Proxy implements IBuddyListService {
    /**
     * Handle to the service-side binder; every transaction goes through it, and it is set once in
     * the constructor and never reassigned.
     */
    private IBinder mRemote;

    IBuddyListService$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        // Returns the remote handle rather than this object, so passing the proxy to
        // writeStrongBinder forwards the service's own binder.
        return this.mRemote;
    }

    @Override
    public List<IBuddy> getIBuddyList() throws RemoteException {
        List<IBuddy> iBuddyList;
        // Both parcels come from the framework pool and are handed back in the finally block, so
        // the pool is refilled even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token must come first: the service's enforceInterface reads it before any
            // argument and rejects the call if it does not equal the Stub's DESCRIPTOR.
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // Code 1 must equal TRANSACTION_getIBuddyList in the Stub; flags 0 makes the call
            // two-way, so this line blocks until the reply parcel is filled.
            this.mRemote.transact(1, data, reply, 0);
            // The reply starts with a status header written by writeNoException; if the service
            // stored an exception instead, this call throws it and the result below is never read.
            reply.readException();
            // Rebuilds the list element by element with IBuddy.CREATOR; when the service wrote a
            // null list, this returns null rather than an empty list.
            iBuddyList = reply.createTypedArrayList(IBuddy.CREATOR);
        } finally {
            // Reply is recycled before data; since neither is read after this point, the order
            // does not affect the result.
            reply.recycle();
            data.recycle();
        }
        return iBuddyList;
    }

    @Override
    public List<IBuddy> getSnasList() throws RemoteException {
        List<IBuddy> snasList;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // Same wire shape as getIBuddyList, no arguments and a typed IBuddy list back, told
            // apart on the service side only by code 2.
            this.mRemote.transact(2, data, reply, 0);
            reply.readException();
            snasList = reply.createTypedArrayList(IBuddy.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return snasList;
    }

    @Override
    public boolean isBuddyListAvailable() throws RemoteException {
        boolean available;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            this.mRemote.transact(3, data, reply, 0);
            reply.readException();
            // Booleans cross as ints: the Stub writes 1 for true and 0 for false, and any nonzero
            // value is read as true here.
            available = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return available;
    }

    @Override
    public Uri getMyselfUri() throws RemoteException {
        Uri uri;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            this.mRemote.transact(4, data, reply, 0);
            reply.readException();
            // The leading int is a null flag; 0 means the service returned null, and only on a
            // nonzero flag are the Uri fields present to read.
            uri = reply.readInt() != 0 ? Uri.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return uri;
    }

    @Override
    public String getBuddyListFailureReason() throws RemoteException {
        String failureReason;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            this.mRemote.transact(5, data, reply, 0);
            reply.readException();
            // Read straight from the reply; a null string written by the service comes back as
            // null.
            failureReason = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return failureReason;
    }

    @Override
    public IBuddy addBuddy(int nOBLAFENId, String strDisplayName, String strFriendlyName, int nUid) throws RemoteException {
        IBuddy iBuddy;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // Write order int, string, string, int must mirror the Stub's readInt, readString,
            // readString, readInt; swapping the two strings here would silently swap display and
            // friendly names on the service side.
            data.writeInt(nOBLAFENId);
            data.writeString(strDisplayName);
            data.writeString(strFriendlyName);
            data.writeInt(nUid);
            this.mRemote.transact(6, data, reply, 0);
            reply.readException();
            iBuddy = reply.readInt() != 0 ? IBuddy.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return iBuddy;
    }

    @Override
    public void removeBuddy(String strCardId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(strCardId);
            // Even with no return value the call waits for the reply so that a service-side
            // exception still reaches the caller through readException.
            this.mRemote.transact(7, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBuddy getMyself() throws RemoteException {
        IBuddy iBuddy;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            this.mRemote.transact(8, data, reply, 0);
            reply.readException();
            // Same null-flag decoding as addBuddy: a 0 flag yields null, otherwise an IBuddy is
            // built from the remaining reply bytes.
            iBuddy = reply.readInt() != 0 ? IBuddy.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return iBuddy;
    }

    @Override
    public IBuddy getBuddy(String strAddress, boolean bCreateIfNotExists, boolean bAddIfCreated) throws RemoteException {
        IBuddy iBuddy;
        // Holds the wire value for bAddIfCreated: it starts at 1 and drops to 0 below when the
        // flag is false, so for example (true, false) is sent as 1 then 0.
        int i = 1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(strAddress);
            // bCreateIfNotExists goes first, then bAddIfCreated; the Stub reads two ints in that
            // order and treats nonzero as true.
            data.writeInt(bCreateIfNotExists ? 1 : 0);
            if (!bAddIfCreated) {
                i = 0;
            }
            data.writeInt(i);
            this.mRemote.transact(9, data, reply, 0);
            reply.readException();
            // A 0 flag means no buddy was returned, which the caller sees as null.
            iBuddy = reply.readInt() != 0 ? IBuddy.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return iBuddy;
    }

    @Override
    public void publishMyPresence(int nState, String strPublicationText, int nWeight) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // State and weight bracket the text; the Stub reads int, string, int in this order.
            data.writeInt(nState);
            data.writeString(strPublicationText);
            data.writeInt(nWeight);
            this.mRemote.transact(10, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void publishMyPresenceAsIs() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // No arguments are written beyond the token; code 11 alone tells the service which
            // publish variant to run.
            this.mRemote.transact(11, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setUserIdle(boolean idle, long extendTimer) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // The boolean is sent as a 4-byte int and the timer as an 8-byte long; the Stub reads
            // readInt then readLong, so reordering them would misalign both values.
            data.writeInt(idle ? 1 : 0);
            data.writeLong(extendTimer);
            this.mRemote.transact(12, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void startHyperAvailability() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            this.mRemote.transact(13, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void subscribeToContacts(boolean bMySelf) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // A true bMySelf goes out as 1 and false as 0.
            data.writeInt(bMySelf ? 1 : 0);
            this.mRemote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void subscribeExplicitly(String strAddress) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(strAddress);
            this.mRemote.transact(15, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBuddy getBuddyInfo(String strIr92Uri) throws RemoteException {
        IBuddy iBuddy;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(strIr92Uri);
            this.mRemote.transact(16, data, reply, 0);
            reply.readException();
            // Null-flag decoding of the returned buddy, as in getBuddy.
            iBuddy = reply.readInt() != 0 ? IBuddy.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return iBuddy;
    }

    @Override
    public void addBuddyListListener(IBuddyListListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // Only the listener's binder crosses; the Stub turns it back into an
            // IBuddyListListener with IBuddyListListener$Stub.asInterface, and a null listener is
            // sent as a null binder.
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(17, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void removeBuddyListListener(IBuddyListListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // Sends the listener's binder exactly as registration does; binder references keep
            // their identity across calls, so the service receives the same binder it was given by
            // addBuddyListListener.
            data.writeStrongBinder(listener != null ? listener.asBinder() : null);
            this.mRemote.transact(18, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void requestSNContactList() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // Carries no arguments and returns nothing; only exceptions come back.
            this.mRemote.transact(19, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void submitSNContactList(List<IBuddy> snasList) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // writeTypedList writes the element count followed by each IBuddy; a null list is
            // written as count -1, and the Stub rebuilds it with createTypedArrayList.
            data.writeTypedList(snasList);
            this.mRemote.transact(20, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int postSNCommand(String commandParams) throws RemoteException {
        int result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(commandParams);
            this.mRemote.transact(21, data, reply, 0);
            reply.readException();
            // Plain int result read after the exception header; the proxy passes it through
            // unchanged.
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public int postSNFile(String strPortraitXml, String strFileJson) throws RemoteException {
        int result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // The XML string precedes the JSON string; the Stub reads them in the same order as
            // its two postSNFile arguments.
            data.writeString(strPortraitXml);
            data.writeString(strFileJson);
            this.mRemote.transact(22, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public int getBuddyPermissions(String strCardID) throws RemoteException {
        int permissions;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(strCardID);
            this.mRemote.transact(23, data, reply, 0);
            reply.readException();
            // Permission bits come back as a single int.
            permissions = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return permissions;
    }

    @Override
    public void setBuddyPermissions(String strCardID, int nPermissions) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(strCardID);
            // Card id, then permission int, matching the Stub's readString then readInt.
            data.writeInt(nPermissions);
            this.mRemote.transact(24, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void updateMyself(IBuddy myself) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // Null-flag encoding on the request side: 1 followed by the buddy's fields, or just 0,
            // which the Stub turns back into a null argument.
            if (myself != null) {
                data.writeInt(1);
                myself.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(25, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public String[] getBuddiesWithPermissions(int nPermissions) throws RemoteException {
        String[] buddies;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeInt(nPermissions);
            this.mRemote.transact(26, data, reply, 0);
            reply.readException();
            // createStringArray returns null when the service wrote a null array.
            buddies = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return buddies;
    }

    @Override
    public Watcher[] getWatcherList() throws RemoteException {
        Watcher[] watchers;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            this.mRemote.transact(27, data, reply, 0);
            reply.readException();
            // Rebuilds each Watcher with its CREATOR; a null array on the service side arrives as
            // null here.
            watchers = reply.createTypedArray(Watcher.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return watchers;
    }

    @Override
    public void discoverServiceCaps(Uri uri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // Uri arguments use the same 1/0 null flag as the returned values, so a null uri
            // reaches the service as null.
            if (uri != null) {
                data.writeInt(1);
                uri.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(28, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void discoverServiceCapsWithMethod(Uri queryUri, String method) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            if (queryUri != null) {
                data.writeInt(1);
                queryUri.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // The method string is written after the optional Uri; the Stub reads the flag and Uri
            // first, then this string.
            data.writeString(method);
            this.mRemote.transact(29, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void discoverServiceCapsWithUid(Uri queryUri, String strUid) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            if (queryUri != null) {
                data.writeInt(1);
                queryUri.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(strUid);
            // Same layout as discoverServiceCapsWithMethod, with the uid string in the second
            // slot.
            this.mRemote.transact(30, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void discoverServiceCapsMethod(Uri queryUri, String method) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            if (queryUri != null) {
                data.writeInt(1);
                queryUri.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(method);
            // Payload is identical to discoverServiceCapsWithMethod; only code 31 versus 29 makes
            // the Stub call the other method.
            this.mRemote.transact(31, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setIndividualCaps(String strPublicId, int nOffcapCaps, int nDefaultCaps) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(strPublicId);
            // Two ints follow the id string in this order, matching the Stub's readString,
            // readInt, readInt.
            data.writeInt(nOffcapCaps);
            data.writeInt(nDefaultCaps);
            this.mRemote.transact(32, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void loadServiceCaps(Uri roomUri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // The room Uri goes out with the usual null flag; the Stub may change it and writes
            // its final state back after the exception header.
            if (roomUri != null) {
                data.writeInt(1);
                roomUri.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(33, data, reply, 0);
            reply.readException();
            // The uri is an in/out argument: refresh it from the reply
            if (reply.readInt() != 0) {
                // readFromParcel overwrites the fields of the caller's own Uri object in place, so
                // the caller sees the service's changes without a return value; on a 0 flag the
                // object is left as it was.
                roomUri.readFromParcel(reply);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public Uri getCachedUri(String strAddress) throws RemoteException {
        Uri uri;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(strAddress);
            this.mRemote.transact(34, data, reply, 0);
            reply.readException();
            // A 0 flag means the service had no cached Uri for the address, returned as null.
            uri = reply.readInt() != 0 ? Uri.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return uri;
    }

    @Override
    public Uri[] getCapableUris(int nCaps) throws RemoteException {
        Uri[] uris;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // The capability value crosses as a plain int.
            data.writeInt(nCaps);
            this.mRemote.transact(35, data, reply, 0);
            reply.readException();
            // Each returned Uri is built with Uri.CREATOR; a null array comes back as null.
            uris = reply.createTypedArray(Uri.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return uris;
    }

    @Override
    public void notifyActivityStarted(int nActivityId, String strJW) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeInt(nActivityId);
            // Activity id first, then the string; the stopped variant below uses the same layout
            // under code 37.
            data.writeString(strJW);
            this.mRemote.transact(36, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void notifyActivityStopped(int nActivityId, String strJW) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeInt(nActivityId);
            data.writeString(strJW);
            this.mRemote.transact(37, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void publishVolteSetting(String volteSetting) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(volteSetting);
            // Sent as a single string after the token.
            this.mRemote.transact(38, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getMyVideoCaps() throws RemoteException {
        int videoCaps;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            this.mRemote.transact(39, data, reply, 0);
            reply.readException();
            // Plain int read after the exception header.
            videoCaps = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return videoCaps;
    }

    @Override
    public Uri[] getCapabilities(Uri[] uriList) throws RemoteException {
        Uri[] uris;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // writeTypedArray writes the length and then each Uri with flags 0; a null array is
            // written as length -1 and the Stub rebuilds it with createTypedArray.
            data.writeTypedArray(uriList, 0);
            this.mRemote.transact(40, data, reply, 0);
            reply.readException();
            // The returned array is a separate set of objects; the input array is not updated from
            // the reply.
            uris = reply.createTypedArray(Uri.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return uris;
    }

    @Override
    public void discoverUserNetwork(Uri queryUri) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            if (queryUri != null) {
                data.writeInt(1);
                queryUri.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Null-flag Uri argument with no result beyond exceptions.
            this.mRemote.transact(41, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public boolean hasDiscoveryUserNetworkResult(Uri queryUri) throws RemoteException {
        boolean hasResult;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            if (queryUri != null) {
                data.writeInt(1);
                queryUri.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(42, data, reply, 0);
            reply.readException();
            // Nonzero int read back as true, as in isBuddyListAvailable.
            hasResult = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return hasResult;
    }

    @Override
    public String getMccForUri(Uri queryUri) throws RemoteException {
        String mcc;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            if (queryUri != null) {
                data.writeInt(1);
                queryUri.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(43, data, reply, 0);
            reply.readException();
            // The service returns a string for the Uri; null is passed through.
            mcc = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return mcc;
    }

    @Override
    public boolean isSameNetwork(Uri queryUri) throws RemoteException {
        boolean sameNetwork;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            if (queryUri != null) {
                data.writeInt(1);
                queryUri.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(44, data, reply, 0);
            reply.readException();
            // Nonzero means true; the Stub writes 1 or 0.
            sameNetwork = reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return sameNetwork;
    }

    @Override
    public void setPresenceDisplayName(String displayName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(displayName);
            // Single string argument after the token.
            this.mRemote.transact(45, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void resetBuddies() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // No arguments; only the transaction code identifies the request.
            this.mRemote.transact(46, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void subscribeToPollList() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // No arguments; only the transaction code identifies the request.
            this.mRemote.transact(47, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public Map getSocialNetworkIdentities(String userUri) throws RemoteException {
        Map identities;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(userUri);
            this.mRemote.transact(48, data, reply, 0);
            reply.readException();
            // readHashMap uses this class's loader to instantiate any Parcelable keys or values
            // the service wrote with writeMap; the result is an untyped Map.
            identities = reply.readHashMap(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }
        return identities;
    }

    @Override
    public int getNewXdmsRequestId() throws RemoteException {
        int requestId;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            this.mRemote.transact(49, data, reply, 0);
            reply.readException();
            // The id is produced by the service and returned as a plain int.
            requestId = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return requestId;
    }

    @Override
    public String[] getUidsWithCaps(int nCaps) throws RemoteException {
        String[] uids;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeInt(nCaps);
            this.mRemote.transact(50, data, reply, 0);
            reply.readException();
            // Null-safe read of a string array, as in getBuddiesWithPermissions.
            uids = reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return uids;
    }

    @Override
    public void clearBuddyCaps(String publicId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            data.writeString(publicId);
            // Single id string after the token.
            this.mRemote.transact(51, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void clearACSBulkCache() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("android.aidl.oblafen.buddylist.IBuddyListService");
            // Code 52 is the highest code the Stub handles.
            this.mRemote.transact(52, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns the same descriptor string written as the token in every call and checked by the
     * Stub.
     */
    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.buddylist.IBuddyListService";
    }
}
