/*
 * Declares the calls the remote service offers; ISnasService$Stub subclasses implement them in the
 * service, and ISnasService$Stub$Proxy implements them for callers by forwarding each call as a
 * binder transaction. Every method declares RemoteException because the call may cross a process
 * boundary and fail there.
 */
package android.aidl.oblafen.snas;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.snas.SnasPhoto;
import oblafen.voicemail.Videocast;

public interface ISnasService extends IInterface {
    void deletePhoto(String photoId) throws RemoteException;

    /**
     * msg may be null; a presence marker carries null across the binder.
     */
    List<SnasMessage> fetchComments(SnasMessage msg) throws RemoteException;

    int fetchConnectionStatus(int accountId) throws RemoteException;

    List<SnasMessage> fetchMessages() throws RemoteException;

    List<SnasMessage> fetchUserFeed(String userId) throws RemoteException;

    int getConnectionStatus(int accountId) throws RemoteException;

    List<SnasFriend> getFriends(int accountId) throws RemoteException;

    /**
     * May return null; the reply marks it with a zero int.
     */
    SnasMessage getMessageWithId(String id) throws RemoteException;

    List<SnasMessage> getMessages() throws RemoteException;

    List<SnasMessage> getMessagesForUser(String userId) throws RemoteException;

    byte[] getPhoto(String photoId, boolean thumbnail) throws RemoteException;

    List<SnasPhoto> getPhotoAlbumContent(SnasAlbum album) throws RemoteException;

    List<SnasAlbum> getPhotoAlbums(String friendId, boolean shared) throws RemoteException;

    String getProvisioningUrl(int accountId) throws RemoteException;

    List<String> getReachableContacts(int accountId) throws RemoteException;

    String getXmppProvisioningUrl(int accountId) throws RemoteException;

    int getXmppStatus(int accountId) throws RemoteException;

    /**
     * A null list reaches the implementation as null.
     */
    void importFriends(List<SnasFriend> list, int accountId) throws RemoteException;

    int loginXmpp(int accountId) throws RemoteException;

    SnasMessage postComment(String postId, String comment) throws RemoteException;

    SnasMessage postToFeed(int accountId, String message, String feedId) throws RemoteException;

    int postToMyFeed(int accountId, String message) throws RemoteException;

    int publishVideo(Videocast videocast) throws RemoteException;

    void sendVideocastEmail(Videocast videocast, String folderName, String senderName, String senderEmailAddress) throws RemoteException;

    /**
     * Sent as an int, with any nonzero value read back as true.
     */
    boolean unprovisionSns(int accountId) throws RemoteException;

    void uploadPhoto(int accountId, byte[] buffer, String filename) throws RemoteException;
}
