/*
 * Lets code written against SnasBackend use the SNAS service through an ISnasService proxy,
 * forwarding each SnasBackend method to the matching interface call. The RemoteException a proxy
 * call may throw is mapped to what the SnasBackend method can throw. Most methods throw an
 * unchecked RuntimeException. The photo, unprovision and videocast calls throw IOException, and
 * the contact and message fetches throw OblafenException. Where an argument is filled in place, as
 * in fetchComments and getPhotoAlbumContent, the list the proxy returns is stored on that argument
 * here. The postComment variants also update a message's comments and count after the remote post
 * succeeds.
 */
package android.aidl.oblafen.snas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oblafen.OblafenException;
import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasBackend;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.voicemail.Videocast;

public class ISnasServiceImpl implements SnasBackend {
    /**
     * Proxy that each method calls; it is held for the object's lifetime.
     */
    private final ISnasService iService;

    public ISnasServiceImpl(ISnasService s) {
        this.iService = s;
    }

    @Override
    public void terminate() {
    }

    public int getState() {
        return 4;
    }

    @Override
    public void uploadPhoto(int snsType, byte[] photoData, String albumId) {
        try {
            this.iService.uploadPhoto(snsType, photoData, albumId);
        } catch (RemoteException e) {
            e.printStackTrace();
            // The proxy's RemoteException is printed and replaced by a RuntimeException with no
            // cause, because uploadPhoto declares no checked exception. The same pattern repeats
            // in the other methods that declare none.
            throw new RuntimeException();
        }
    }

    @Override
    public void importFriends(List<SnasFriend> friends, int snsType) {
        try {
            this.iService.importFriends(friends, snsType);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public SnasMessage postToFeed(int snsType, String snasGroupId, String message) {
        try {
            return this.iService.postToFeed(snsType, snasGroupId, message);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * Posts a comment to msg and records it on that same object, so the caller's message shows the
     * new comment without a refetch.
     */
    public SnasMessage postComment(SnasMessage msg, String comment) {
        try {
            SnasMessage newMsg = this.iService.postComment(msg.id, comment);
            // comments is created lazily with room for one entry. For example, a message with
            // comments null and commentCount 2 ends with a one-element list and commentCount 3,
            // since the count is kept apart from the list size.
            if (msg.comments == null) {
                msg.comments = new ArrayList<>(1);
            }
            msg.comments.add(newMsg);
            msg.commentCount++;
            return newMsg;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    public String getName() {
        return "snas";
    }

    @Override
    public SnasMessage postComment(String msgId, String comment) {
        try {
            // The remote post happens first and the message is then looked up through a second
            // proxy call. If the lookup returns null, the new comment is still returned but no
            // message is updated.
            SnasMessage newMsg = this.iService.postComment(msgId, comment);
            SnasMessage msg = getMessageWithId(msgId);
            if (msg != null) {
                if (msg.comments == null) {
                    msg.comments = new ArrayList<>(1);
                }
                msg.comments.add(newMsg);
                msg.commentCount++;
            }
            return newMsg;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public boolean fetchComments(SnasMessage msg) {
        try {
            List<SnasMessage> comments = this.iService.fetchComments(msg);
            // A null list is the binder side's sign that the backend fetch failed, so false is
            // returned and msg.comments is left as it was. Otherwise the fetched list replaces any
            // comments already on msg.
            if (comments == null) {
                return false;
            }
            msg.comments = comments;
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    /**
     * Fetches the photo bytes and decodes the whole array into a Bitmap.
     * BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, so the
     * result can be null even when the fetch succeeds.
     */
    public Bitmap getPhoto(String photoId, boolean thumbnail) throws IOException {
        try {
            byte[] imgData = this.iService.getPhoto(photoId, thumbnail);
            return BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed proxy call surfaces as an IOException with no message or cause, the checked
            // type this method declares.
            throw new IOException();
        }
    }

    @Override
    public byte[] getPhotoData(String photoId, boolean thumbnail) throws IOException {
        try {
            return this.iService.getPhoto(photoId, thumbnail);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new IOException();
        }
    }

    @Override
    public void getPhotoAlbumContent(SnasAlbum album) {
        try {
            // The proxy returns the photo list instead of filling the album, so it is stored on
            // album.photos here, matching the backend behaviour the binder relies on.
            album.photos = this.iService.getPhotoAlbumContent(album);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public List<SnasAlbum> getPhotoAlbums(String snasUserId, boolean joins) {
        try {
            return this.iService.getPhotoAlbums(snasUserId, joins);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public int getConnectionStatus(int snsType) {
        try {
            return this.iService.getConnectionStatus(snsType);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getProvisioningUrl(int snsType) {
        try {
            return this.iService.getProvisioningUrl(snsType);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public String getXmppProvisioningUrl(int snsType) {
        try {
            return this.iService.getXmppProvisioningUrl(snsType);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public int getXmppStatus(int snsType) {
        try {
            return this.iService.getXmppStatus(snsType);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public int loginXmpp(int snsType) {
        try {
            return this.iService.loginXmpp(snsType);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public int postToMyFeed(int snsType, String message) {
        try {
            return this.iService.postToMyFeed(snsType, message);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public int publishVideo(Videocast video) {
        try {
            return this.iService.publishVideo(video);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public List<SnasFriend> getFriends(int userId) {
        try {
            // getFriends failures reach callers here as RuntimeException, even though the binder
            // raised them from an OblafenException; that distinction does not cross the interface.
            return this.iService.getFriends(userId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void deletePhoto(String photoId) {
        try {
            this.iService.deletePhoto(photoId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public List<String> getReachableContacts(int snsType) throws OblafenException {
        try {
            return this.iService.getReachableContacts(snsType);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Only this method keeps the RemoteException as the cause of the OblafenException;
            // fetchMessages and fetchUserFeed pass just a code.
            throw new OblafenException(3, e);
        }
    }

    @Override
    public int fetchConnectionStatus(int snsType) {
        try {
            return this.iService.fetchConnectionStatus(snsType);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public List<SnasMessage> getMessages() {
        try {
            return this.iService.getMessages();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public List<SnasMessage> getMessagesForUser(String snasUserId) {
        try {
            return this.iService.getMessagesForUser(snasUserId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public List<SnasMessage> fetchMessages() throws OblafenException {
        try {
            return this.iService.fetchMessages();
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new OblafenException(4);
        }
    }

    @Override
    public List<SnasMessage> fetchUserFeed(String snasUserId) throws OblafenException {
        try {
            return this.iService.fetchUserFeed(snasUserId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new OblafenException(4);
        }
    }

    @Override
    public void unprovisionSns(int snsType) throws IOException {
        try {
            // The message tells two failures apart. False from the proxy means the backend's
            // unprovision threw, while a RemoteException means the call itself failed; neither is
            // printed here.
            if (!this.iService.unprovisionSns(snsType)) {
                throw new IOException("Failed to unprovision sns");
            }
        } catch (RemoteException e) {
            throw new IOException("triggered by RemoteException");
        }
    }

    @Override
    public SnasMessage getMessageWithId(String messageId) {
        try {
            return this.iService.getMessageWithId(messageId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new RuntimeException();
        }
    }

    @Override
    public void sendVideocastEmail(Videocast vc, String to, String cc, String subject) throws IOException {
        try {
            this.iService.sendVideocastEmail(vc, to, cc, subject);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A proxy failure becomes an IOException with a fixed message, while a send failure
            // from the binder keeps the original exception as cause.
            throw new IOException("IMS Service Exception");
        } catch (IllegalStateException e) {
            // The binder reports a failed send as IllegalStateException.
            throw new IOException(e);
        }
    }
}
