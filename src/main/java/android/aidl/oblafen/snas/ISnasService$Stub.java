/*
 * Service side of the binder interface: a concrete subclass supplies the ISnasService methods and
 * this class connects them to incoming transactions. The constructor registers the object under
 * the interface descriptor, so asInterface can hand in-process callers the object itself while
 * other callers get a proxy. onTransact receives each transaction and checks the interface token.
 * It reads the arguments in the order the proxy wrote them, calls the matching abstract method,
 * and writes a no-exception header followed by the result. The transaction codes here must match
 * the ones the proxy sends.
 */
package android.aidl.oblafen.snas;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.snas.SnasPhoto;
import oblafen.voicemail.Videocast;

public abstract class ISnasService$Stub extends Binder implements ISnasService {
    /**
     * Identifies the interface on the wire; it must equal the token the proxy writes and the
     * string its getInterfaceDescriptor returns.
     */
    private static final String DESCRIPTOR = "android.aidl.oblafen.snas.ISnasService";
    /**
     * Transaction codes, one per method and numbered 1 to 26; they are part of the wire format, so
     * renumbering one requires the same change in the proxy's transact calls, and they must stay
     * within the range Binder gives to user calls.
     */
    static final int TRANSACTION_deletePhoto = 14;
    static final int TRANSACTION_fetchComments = 6;
    static final int TRANSACTION_fetchConnectionStatus = 12;
    static final int TRANSACTION_fetchMessages = 2;
    static final int TRANSACTION_fetchUserFeed = 3;
    static final int TRANSACTION_getConnectionStatus = 11;
    static final int TRANSACTION_getFriends = 17;
    static final int TRANSACTION_getMessageWithId = 5;
    static final int TRANSACTION_getMessages = 1;
    static final int TRANSACTION_getMessagesForUser = 4;
    static final int TRANSACTION_getPhoto = 10;
    static final int TRANSACTION_getPhotoAlbumContent = 9;
    static final int TRANSACTION_getPhotoAlbums = 8;
    static final int TRANSACTION_getProvisioningUrl = 13;
    static final int TRANSACTION_getReachableContacts = 24;
    static final int TRANSACTION_getXmppProvisioningUrl = 16;
    static final int TRANSACTION_getXmppStatus = 15;
    static final int TRANSACTION_importFriends = 18;
    static final int TRANSACTION_loginXmpp = 21;
    static final int TRANSACTION_postComment = 7;
    static final int TRANSACTION_postToFeed = 20;
    static final int TRANSACTION_postToMyFeed = 19;
    static final int TRANSACTION_publishVideo = 22;
    static final int TRANSACTION_sendVideocastEmail = 26;
    static final int TRANSACTION_unprovisionSns = 25;
    static final int TRANSACTION_uploadPhoto = 23;

    public ISnasService$Stub() {
        // attachInterface records this object with the descriptor so queryLocalInterface can find
        // it; without it asInterface would wrap even a local service in a proxy.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Null in, null out. If the binder lives in this process and was attached with DESCRIPTOR, the
     * local object is returned and calls become direct Java calls with no parceling. Otherwise,
     * including a local interface of another type, the binder is wrapped in a new proxy.
     */
    public static ISnasService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof ISnasService)) {
            return new ISnasService$Stub$Proxy(obj);
        }
        return (ISnasService) iin;
    }

    public IBinder asBinder() {
        // The stub is itself the binder.
        return this;
    }

    /**
     * Dispatches on code; each branch first calls enforceInterface, which throws if the caller's
     * token is not DESCRIPTOR, then reads arguments positionally. Exceptions from the
     * implementation are not caught here: they leave onTransact and Binder writes them into the
     * reply of a two-way call, which is what the proxy's readException rethrows.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        SnasMessage message;
        SnasAlbum album;
        Videocast videocast;
        boolean _result;
        boolean flag;
        switch (code) {
            case TRANSACTION_getMessages /*1*/:
                data.enforceInterface(DESCRIPTOR);
                List<SnasMessage> messages = getMessages();
                // Written only after the implementation returned, so the reply holds either this
                // header plus a result or an exception, never both.
                reply.writeNoException();
                // writeTypedList writes -1 for a null list, which the proxy's createTypedArrayList
                // reads back as null.
                reply.writeTypedList(messages);
                return true;
            case TRANSACTION_fetchMessages /*2*/:
                data.enforceInterface(DESCRIPTOR);
                List<SnasMessage> fetchedMessages = fetchMessages();
                reply.writeNoException();
                reply.writeTypedList(fetchedMessages);
                return true;
            case TRANSACTION_fetchUserFeed /*3*/:
                data.enforceInterface(DESCRIPTOR);
                // A null userId written by the proxy arrives here as null.
                List<SnasMessage> userFeed = fetchUserFeed(data.readString());
                reply.writeNoException();
                reply.writeTypedList(userFeed);
                return true;
            case TRANSACTION_getMessagesForUser /*4*/:
                data.enforceInterface(DESCRIPTOR);
                List<SnasMessage> messagesForUser = getMessagesForUser(data.readString());
                reply.writeNoException();
                reply.writeTypedList(messagesForUser);
                return true;
            case TRANSACTION_getMessageWithId /*5*/:
                data.enforceInterface(DESCRIPTOR);
                SnasMessage messageWithId = getMessageWithId(data.readString());
                reply.writeNoException();
                // The 1/0 marker lets the proxy tell a null result from an object;
                // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a return
                // value.
                if (messageWithId != null) {
                    reply.writeInt(1);
                    messageWithId.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_fetchComments /*6*/:
                data.enforceInterface(DESCRIPTOR);
                // Zero means the caller passed null, so CREATOR is not called and no object bytes
                // are consumed.
                if (data.readInt() != 0) {
                    message = SnasMessage.CREATOR.createFromParcel(data);
                } else {
                    message = null;
                }
                List<SnasMessage> comments = fetchComments(message);
                reply.writeNoException();
                reply.writeTypedList(comments);
                return true;
            case TRANSACTION_postComment /*7*/:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the first readString is postId and
                // the second comment, matching the proxy's write order.
                SnasMessage comment = postComment(data.readString(), data.readString());
                reply.writeNoException();
                if (comment != null) {
                    reply.writeInt(1);
                    comment.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_getPhotoAlbums /*8*/:
                data.enforceInterface(DESCRIPTOR);
                String friendId = data.readString();
                // Any nonzero int becomes true; the proxy writes 1 for true and 0 for false.
                if (data.readInt() != 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                List<SnasAlbum> photoAlbums = getPhotoAlbums(friendId, flag);
                reply.writeNoException();
                reply.writeTypedList(photoAlbums);
                return true;
            case TRANSACTION_getPhotoAlbumContent /*9*/:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    album = SnasAlbum.CREATOR.createFromParcel(data);
                } else {
                    album = null;
                }
                List<SnasPhoto> photoAlbumContent = getPhotoAlbumContent(album);
                reply.writeNoException();
                reply.writeTypedList(photoAlbumContent);
                return true;
            case TRANSACTION_getPhoto /*10*/:
                data.enforceInterface(DESCRIPTOR);
                String photoId = data.readString();
                if (data.readInt() != 0) {
                    flag = true;
                } else {
                    flag = false;
                }
                byte[] photo = getPhoto(photoId, flag);
                reply.writeNoException();
                // A null array is written with a -1 length and read back as null by the proxy.
                reply.writeByteArray(photo);
                return true;
            case TRANSACTION_getConnectionStatus /*11*/:
                data.enforceInterface(DESCRIPTOR);
                int connectionStatus = getConnectionStatus(data.readInt());
                reply.writeNoException();
                reply.writeInt(connectionStatus);
                return true;
            case TRANSACTION_fetchConnectionStatus /*12*/:
                data.enforceInterface(DESCRIPTOR);
                int fetchedConnectionStatus = fetchConnectionStatus(data.readInt());
                reply.writeNoException();
                reply.writeInt(fetchedConnectionStatus);
                return true;
            case TRANSACTION_getProvisioningUrl /*13*/:
                data.enforceInterface(DESCRIPTOR);
                String provisioningUrl = getProvisioningUrl(data.readInt());
                reply.writeNoException();
                reply.writeString(provisioningUrl);
                return true;
            case TRANSACTION_deletePhoto /*14*/:
                data.enforceInterface(DESCRIPTOR);
                // Void call: the reply carries only the no-exception header.
                deletePhoto(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_getXmppStatus /*15*/:
                data.enforceInterface(DESCRIPTOR);
                int xmppStatus = getXmppStatus(data.readInt());
                reply.writeNoException();
                reply.writeInt(xmppStatus);
                return true;
            case TRANSACTION_getXmppProvisioningUrl /*16*/:
                data.enforceInterface(DESCRIPTOR);
                String xmppProvisioningUrl = getXmppProvisioningUrl(data.readInt());
                reply.writeNoException();
                reply.writeString(xmppProvisioningUrl);
                return true;
            case TRANSACTION_getFriends /*17*/:
                data.enforceInterface(DESCRIPTOR);
                List<SnasFriend> friends = getFriends(data.readInt());
                reply.writeNoException();
                reply.writeTypedList(friends);
                return true;
            case TRANSACTION_importFriends /*18*/:
                data.enforceInterface(DESCRIPTOR);
                // The list is read before the int because the proxy wrote it first; a -1 count
                // yields a null list.
                importFriends(data.createTypedArrayList(SnasFriend.CREATOR), data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_postToMyFeed /*19*/:
                data.enforceInterface(DESCRIPTOR);
                int postToMyFeedResult = postToMyFeed(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(postToMyFeedResult);
                return true;
            case TRANSACTION_postToFeed /*20*/:
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read left to right: accountId, message, then feedId.
                SnasMessage feedMessage = postToFeed(data.readInt(), data.readString(), data.readString());
                reply.writeNoException();
                if (feedMessage != null) {
                    reply.writeInt(1);
                    feedMessage.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            case TRANSACTION_loginXmpp /*21*/:
                data.enforceInterface(DESCRIPTOR);
                int loginResult = loginXmpp(data.readInt());
                reply.writeNoException();
                reply.writeInt(loginResult);
                return true;
            case TRANSACTION_publishVideo /*22*/:
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    videocast = Videocast.CREATOR.createFromParcel(data);
                } else {
                    videocast = null;
                }
                int publishResult = publishVideo(videocast);
                reply.writeNoException();
                reply.writeInt(publishResult);
                return true;
            case TRANSACTION_uploadPhoto /*23*/:
                data.enforceInterface(DESCRIPTOR);
                // Read in written order: accountId, the length-prefixed photo bytes, then
                // filename.
                uploadPhoto(data.readInt(), data.createByteArray(), data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_getReachableContacts /*24*/:
                data.enforceInterface(DESCRIPTOR);
                List<String> reachableContacts = getReachableContacts(data.readInt());
                reply.writeNoException();
                // writeStringList pairs with the proxy's createStringArrayList.
                reply.writeStringList(reachableContacts);
                return true;
            case TRANSACTION_unprovisionSns /*25*/:
                data.enforceInterface(DESCRIPTOR);
                if (unprovisionSns(data.readInt())) {
                    _result = true;
                } else {
                    _result = false;
                }
                reply.writeNoException();
                // Sent as 1 or 0; the proxy turns any nonzero value back into true.
                reply.writeInt(_result ? 1 : 0);
                return true;
            case TRANSACTION_sendVideocastEmail /*26*/:
                data.enforceInterface(DESCRIPTOR);
                // The Videocast marker and object are read before the three strings, which then
                // follow in parameter order.
                if (data.readInt() != 0) {
                    videocast = Videocast.CREATOR.createFromParcel(data);
                } else {
                    videocast = null;
                }
                sendVideocastEmail(videocast, data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            // Answers a descriptor query without enforceInterface, since this request carries no
            // token.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Codes not handled above go to Binder's default handling, which returns false for
                // codes it does not know.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
