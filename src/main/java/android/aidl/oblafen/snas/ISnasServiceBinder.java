/*
 * Serves the SNAS AIDL interface by forwarding each incoming call to a SnasBackend given at
 * construction, so that backend can be reached through a binder. Methods whose backend call can
 * fail with OblafenException or IOException catch it, print the stack trace and turn it into
 * something the interface can carry. Depending on the method, that is a RemoteException, a null
 * list, a false result or an IllegalStateException. Backend calls that fill an argument object in
 * place become calls that return the filled list. ISnasServiceImpl in this package does the
 * reverse mapping on the client side.
 */
package android.aidl.oblafen.snas;

import android.os.RemoteException;

import java.io.IOException;
import java.util.List;

import oblafen.OblafenException;
import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasBackend;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.snas.SnasPhoto;
import oblafen.voicemail.Videocast;

public class ISnasServiceBinder extends ISnasService$Stub {
    /**
     * Backend that does the work for each method; it is fixed at construction and never replaced.
     */
    private final SnasBackend service;

    public ISnasServiceBinder(SnasBackend backend) {
        this.service = backend;
    }

    @Override
    public int getConnectionStatus(int type) {
        return this.service.getConnectionStatus(type);
    }

    @Override
    public void deletePhoto(String photoId) {
        try {
            // keeps the IOException handler legal for a call that declares no checked exception
            if (false) {
                throw (IOException) null;
            }
            // Any IOException from the backend is only logged here, so a remote caller of
            // deletePhoto cannot tell that the delete failed.
            this.service.deletePhoto(photoId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<SnasMessage> fetchComments(SnasMessage msg) {
        try {
            // keeps the IOException handler legal for a call that declares no checked exception
            if (false) {
                throw (IOException) null;
            }
            // The backend signals success with a boolean and stores the comments on msg. This
            // returns the list on success and null otherwise, and ISnasServiceImpl.fetchComments
            // reads null as false.
            if (this.service.fetchComments(msg)) {
                return msg.comments;
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<SnasFriend> getFriends(int userId) throws RemoteException {
        try {
            return this.service.getFriends(userId);
        } catch (OblafenException e) {
            e.printStackTrace();
            // The caller receives a bare RemoteException with no message or cause; the backend's
            // exception details survive only in the printed stack trace.
            throw new RemoteException();
        }
    }

    @Override
    public String getProvisioningUrl(int snsType) {
        return this.service.getProvisioningUrl(snsType);
    }

    @Override
    public String getXmppProvisioningUrl(int snsType) {
        return this.service.getXmppProvisioningUrl(snsType);
    }

    @Override
    public int getXmppStatus(int snsType) {
        return this.service.getXmppStatus(snsType);
    }

    @Override
    public void importFriends(List<SnasFriend> friends, int type) {
        this.service.importFriends(friends, type);
    }

    @Override
    public int loginXmpp(int snsType) {
        return this.service.loginXmpp(snsType);
    }

    @Override
    public SnasMessage postComment(String msgId, String text) {
        return this.service.postComment(msgId, text);
    }

    @Override
    public int postToMyFeed(int type, String message) {
        return this.service.postToMyFeed(type, message);
    }

    @Override
    public SnasMessage postToFeed(int snsType, String id, String message) {
        return this.service.postToFeed(snsType, id, message);
    }

    @Override
    public int publishVideo(Videocast vc) {
        return this.service.publishVideo(vc);
    }

    @Override
    public void uploadPhoto(int snsType, byte[] data, String albumId) throws RemoteException {
        try {
            this.service.uploadPhoto(snsType, data, albumId);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public SnasMessage getMessageWithId(String id) {
        return this.service.getMessageWithId(id);
    }

    @Override
    public List<SnasPhoto> getPhotoAlbumContent(SnasAlbum album) throws RemoteException {
        try {
            // The backend's getPhotoAlbumContent returns nothing and fills album.photos, so the
            // list is read off the same album object right after the call.
            this.service.getPhotoAlbumContent(album);
            return album.photos;
        } catch (OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public List<SnasAlbum> getPhotoAlbums(String snasUserId, boolean joined) throws RemoteException {
        try {
            return this.service.getPhotoAlbums(snasUserId, joined);
        } catch (OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public byte[] getPhoto(String id, boolean isThumbnail) throws RemoteException {
        try {
            // The remote getPhoto carries raw image bytes from getPhotoData; turning them into a
            // Bitmap is left to the client, as in ISnasServiceImpl.getPhoto.
            return this.service.getPhotoData(id, isThumbnail);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public int fetchConnectionStatus(int type) {
        return this.service.fetchConnectionStatus(type);
    }

    @Override
    public List<SnasMessage> getMessages() {
        return this.service.getMessages();
    }

    @Override
    public List<SnasMessage> getMessagesForUser(String snasUserId) {
        return this.service.getMessagesForUser(snasUserId);
    }

    @Override
    public List<SnasMessage> fetchMessages() throws RemoteException {
        try {
            return this.service.fetchMessages();
        } catch (OblafenException e) {
            // Both feed fetches follow the same rule as getFriends: backend failures reach the
            // caller only as an empty RemoteException.
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public List<SnasMessage> fetchUserFeed(String snasUserId) throws RemoteException {
        try {
            return this.service.fetchUserFeed(snasUserId);
        } catch (OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public List<String> getReachableContacts(int snsType) throws RemoteException {
        try {
            return this.service.getReachableContacts(snsType);
        } catch (OblafenException e) {
            e.printStackTrace();
            throw new RemoteException();
        }
    }

    @Override
    public boolean unprovisionSns(int snsType) {
        try {
            this.service.unprovisionSns(snsType);
            // Success is reported as true and an IOException as false, because this method returns
            // a boolean instead of throwing; ISnasServiceImpl.unprovisionSns rebuilds an
            // IOException from false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void sendVideocastEmail(Videocast video, String snsId, String message, String url) {
        try {
            this.service.sendVideocastEmail(video, snsId, message, url);
        } catch (IOException e) {
            // Failures are logged and reported to the caller as an IllegalStateException, which
            // the binder passes back across the process boundary.
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }
}
