/*
 * Client side of a binder interface: each method turns a Java call into one synchronous
 * transaction on the wrapped IBinder and turns the reply back into a return value. A call takes a
 * data parcel and a reply parcel from the Parcel pool. It writes the interface token and then the
 * arguments in a fixed order, and calls transact with a per-method code. readException then
 * rethrows any exception the remote side reported, the result is read, and both parcels are
 * recycled in a finally block. The codes and the field order must stay in step with
 * ISnasService$Stub.onTransact, which reads the same fields in the same order and writes the
 * reply. ISnasService$Stub.asInterface creates instances when the binder it is given is not a
 * local ISnasService.
 */
package android.aidl.oblafen.snas;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.snas.SnasPhoto;
import oblafen.voicemail.Videocast;

/**
 * Package-private, so code outside this package reaches it only typed as ISnasService, such as the
 * value ISnasService$Stub.asInterface returns.
 */
class ISnasService$Stub$Proxy implements ISnasService {
    /**
     * Binder handle of the remote service; every method sends its transaction through it, it is
     * set once in the constructor and never reassigned here.
     */
    private IBinder mRemote;

    ISnasService$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    /**
     * Returns the wrapped binder, not this proxy, so callers that compare or pass on asBinder()
     * deal with the remote object itself.
     */
    public IBinder asBinder() {
        return this.mRemote;
    }

    /**
     * Code 1 with nothing after the token; flags 0 makes transact block until the reply arrives,
     * so this must not be called where blocking is not allowed.
     */
    public List<SnasMessage> getMessages() throws RemoteException {
        List<SnasMessage> _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The token must come first: the stub's enforceInterface reads it before any argument
            // and fails the call if it differs from the descriptor.
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            this.mRemote.transact(1, _data, _reply, 0);
            // Must run before the result is read: it consumes the header written by
            // writeNoException, or rethrows the exception the service wrote instead, in which case
            // no result is read.
            _reply.readException();
            // createTypedArrayList reads the count written by writeTypedList and rebuilds each
            // element with SnasMessage.CREATOR; a count of -1 means the service returned null, and
            // null is returned.
            _result = _reply.createTypedArrayList(SnasMessage.CREATOR);
            return _result;
        } finally {
            // Runs on both the normal and the exception path, returning both parcels to the pool;
            // neither parcel may be used after this.
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Wire form identical to getMessages; only code 2 tells the two apart on the service side.
     */
    public List<SnasMessage> fetchMessages() throws RemoteException {
        List<SnasMessage> _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            this.mRemote.transact(2, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(SnasMessage.CREATOR);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public List<SnasMessage> fetchUserFeed(String userId) throws RemoteException {
        List<SnasMessage> _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            // writeString also carries null, which the stub's readString hands to the
            // implementation as null.
            _data.writeString(userId);
            this.mRemote.transact(3, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(SnasMessage.CREATOR);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Same payload as fetchUserFeed, sent as code 4.
     */
    public List<SnasMessage> getMessagesForUser(String userId) throws RemoteException {
        List<SnasMessage> _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeString(userId);
            this.mRemote.transact(4, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(SnasMessage.CREATOR);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public SnasMessage getMessageWithId(String id) throws RemoteException {
        SnasMessage _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeString(id);
            this.mRemote.transact(5, _data, _reply, 0);
            _reply.readException();
            // A single object comes back behind an int marker: nonzero means a SnasMessage follows
            // and is rebuilt with CREATOR, zero means the service returned null, so this method
            // can return null.
            if (_reply.readInt() != 0) {
                _result = SnasMessage.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public List<SnasMessage> fetchComments(SnasMessage msg) throws RemoteException {
        List<SnasMessage> _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            // A nullable parcelable argument is sent as a marker plus its fields: a non-null msg
            // writes 1 and then its own fields, a null msg writes only 0, and the stub reads the
            // marker before deciding whether to call CREATOR.
            if (msg != null) {
                _data.writeInt(1);
                msg.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(6, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(SnasMessage.CREATOR);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public SnasMessage postComment(String postId, String comment) throws RemoteException {
        SnasMessage _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            // postId is written before comment; the stub reads the two strings positionally, so
            // swapping these writes would swap the arguments on the service side.
            _data.writeString(postId);
            _data.writeString(comment);
            this.mRemote.transact(7, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = SnasMessage.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public List<SnasAlbum> getPhotoAlbums(String friendId, boolean shared) throws RemoteException {
        List<SnasAlbum> _result;
        int i = 0;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeString(friendId);
            // Booleans travel as ints: shared = true writes 1, false leaves i at 0, and the stub
            // maps any nonzero value back to true.
            if (shared) {
                i = 1;
            }
            _data.writeInt(i);
            this.mRemote.transact(8, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(SnasAlbum.CREATOR);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public List<SnasPhoto> getPhotoAlbumContent(SnasAlbum album) throws RemoteException {
        List<SnasPhoto> _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            // Same null marker as fetchComments; the reply is a SnasPhoto list, null if the
            // service returned null.
            if (album != null) {
                _data.writeInt(1);
                album.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(9, _data, _reply, 0);
            _reply.readException();
            _result = _reply.createTypedArrayList(SnasPhoto.CREATOR);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public byte[] getPhoto(String photoId, boolean thumbnail) throws RemoteException {
        byte[] _result;
        int i = 0;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeString(photoId);
            if (thumbnail) {
                i = 1;
            }
            _data.writeInt(i);
            this.mRemote.transact(10, _data, _reply, 0);
            _reply.readException();
            // createByteArray reads the length prefix written by writeByteArray and returns null
            // for a null array, so callers must handle a null image.
            _result = _reply.createByteArray();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public int getConnectionStatus(int accountId) throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            // Primitive argument and result need no null marker; the int is sent and returned
            // unchanged.
            _data.writeInt(accountId);
            this.mRemote.transact(11, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public int fetchConnectionStatus(int accountId) throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeInt(accountId);
            // Same wire form as getConnectionStatus, under code 12.
            this.mRemote.transact(12, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public String getProvisioningUrl(int accountId) throws RemoteException {
        String _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeInt(accountId);
            this.mRemote.transact(13, _data, _reply, 0);
            _reply.readException();
            // readString returns null when the service wrote a null string.
            _result = _reply.readString();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void deletePhoto(String photoId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeString(photoId);
            this.mRemote.transact(14, _data, _reply, 0);
            // Even with no return value the reply is checked, so a failure inside the service
            // still surfaces here as an exception instead of being lost.
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public int getXmppStatus(int accountId) throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeInt(accountId);
            // Int in, int out, as with the connection status calls, under code 15.
            this.mRemote.transact(15, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public String getXmppProvisioningUrl(int accountId) throws RemoteException {
        String _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeInt(accountId);
            this.mRemote.transact(16, _data, _reply, 0);
            _reply.readException();
            // Nullable string result, read the same way as getProvisioningUrl.
            _result = _reply.readString();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public List<SnasFriend> getFriends(int accountId) throws RemoteException {
        List<SnasFriend> _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeInt(accountId);
            this.mRemote.transact(17, _data, _reply, 0);
            _reply.readException();
            // Each element is rebuilt with SnasFriend.CREATOR; a -1 count gives null.
            _result = _reply.createTypedArrayList(SnasFriend.CREATOR);
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void importFriends(List<SnasFriend> friends, int accountId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            // writeTypedList writes the element count, or -1 for a null list, then each
            // SnasFriend's fields; the list must precede accountId because the stub reads it
            // first.
            _data.writeTypedList(friends);
            _data.writeInt(accountId);
            this.mRemote.transact(18, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public int postToMyFeed(int accountId, String message) throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeInt(accountId);
            // message follows accountId; the int reply is passed through as the service returned
            // it.
            _data.writeString(message);
            this.mRemote.transact(19, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public SnasMessage postToFeed(int accountId, String message, String feedId) throws RemoteException {
        SnasMessage _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeInt(accountId);
            _data.writeString(message);
            // Arguments go in parameter order accountId, message, feedId; the reply uses the same
            // presence marker as getMessageWithId.
            _data.writeString(feedId);
            this.mRemote.transact(20, _data, _reply, 0);
            _reply.readException();
            if (_reply.readInt() != 0) {
                _result = SnasMessage.CREATOR.createFromParcel(_reply);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public int loginXmpp(int accountId) throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeInt(accountId);
            this.mRemote.transact(21, _data, _reply, 0);
            _reply.readException();
            // Result is the service's int, returned as is.
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public int publishVideo(Videocast vm) throws RemoteException {
        int _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            // Videocast uses the same presence marker as the other parcelable arguments.
            if (vm != null) {
                _data.writeInt(1);
                vm.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            this.mRemote.transact(22, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void uploadPhoto(int accountId, byte[] photo, String filename) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeInt(accountId);
            // The bytes are copied into the parcel after a length prefix, so a large photo
            // enlarges the transaction and can exceed the binder buffer, making transact throw.
            _data.writeByteArray(photo);
            _data.writeString(filename);
            this.mRemote.transact(23, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public List<String> getReachableContacts(int accountId) throws RemoteException {
        List<String> _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeInt(accountId);
            this.mRemote.transact(24, _data, _reply, 0);
            _reply.readException();
            // createStringArrayList pairs with writeStringList on the stub side and gives null for
            // a null list.
            _result = _reply.createStringArrayList();
            return _result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public boolean unprovisionSns(int accountId) throws RemoteException {
        boolean result = false;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            _data.writeInt(accountId);
            this.mRemote.transact(25, _data, _reply, 0);
            _reply.readException();
            // Any nonzero int counts as true; result stays false for zero.
            if (_reply.readInt() != 0) {
                result = true;
            }
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public void sendVideocastEmail(Videocast vm, String folderName, String senderName, String senderEmailAddress) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("android.aidl.oblafen.snas.ISnasService");
            // The marker and Videocast come first, then the three strings in parameter order,
            // matching the reads in the stub.
            if (vm != null) {
                _data.writeInt(1);
                vm.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeString(folderName);
            _data.writeString(senderName);
            _data.writeString(senderEmailAddress);
            this.mRemote.transact(26, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * The same descriptor written as the interface token; all copies must stay identical or
     * enforceInterface rejects every call.
     */
    public String getInterfaceDescriptor() {
        return "android.aidl.oblafen.snas.ISnasService";
    }
}
