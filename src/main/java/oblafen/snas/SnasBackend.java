/*
 * Declares the social-network backend of a BuddyService: XMPP login and status per account id,
 * reading and posting feed messages and comments, friend import, photo albums and uploads,
 * videocast publishing and provisioning URLs. Transfers of raw data (photo bytes, email,
 * unprovisioning) declare IOException, while friend, album, feed and contact lookups declare
 * OblafenException, so callers must handle the two failure paths separately.
 */
package oblafen.snas;

import java.io.IOException;
import java.util.List;

import oblafen.BuddyService;
import oblafen.OblafenException;
import oblafen.voicemail.Videocast;

/**
 * Snas specific methods
 *
 */
public interface SnasBackend extends BuddyService {

    /**
     * Initiate the XMPP login.
     *
     * @param accountId AccountId
     */
    public int loginXmpp(int accountId);

    public int getXmppStatus(int accountId);

    public List<SnasMessage> getMessages();

    public List<SnasMessage> getMessagesForUser(String uri);

    /**
     * Returns the SnasMessage that has the requested {@code messageId}.
     */
    public SnasMessage getMessageWithId(String messageId);

    /**
     * Retrieves the comments for a particular message.
     */
    public boolean fetchComments(SnasMessage message);

    /**
     * Five display names at indexes 0 to 4; as an interface field it is implicitly public, static
     * and final.
     */
    public static final String SOCIAL_SITES[] = new String[] { "Facebook", "Google Talk", "Twitter", "Flickr", "YouTube" };

    public int getConnectionStatus(int accountId);

    public int fetchConnectionStatus(int accountId);

    /**
     * Declared to throw OblafenException, so callers must handle that failure path.
     */
    public List<SnasFriend> getFriends(int serviceProvider) throws OblafenException;

    public void importFriends(List<SnasFriend> edgeList, int serviceProvider);

    public void uploadPhoto(int accountId, byte[] photoData, String albumName) throws IOException;

    public byte[] getPhotoData(String photoUrl, boolean thumbnail) throws IOException;

    public void sendVideocastEmail(Videocast videocast, String recipient, String subject, String message) throws IOException;

    public List<SnasAlbum> getPhotoAlbums(String userId, boolean includePhotos) throws OblafenException;

    /**
     * Returns nothing, so its result reaches the caller only through the album passed in or other
     * shared state.
     */
    public void getPhotoAlbumContent(SnasAlbum album) throws OblafenException;

    public List<SnasMessage> fetchUserFeed(String userId) throws OblafenException;

    public List<SnasMessage> fetchMessages() throws OblafenException;

    /**
     * Unlike postToFeed, which returns the posted SnasMessage, this returns only an int.
     */
    public int postToMyFeed(int serviceProvider, String content);

    public SnasMessage postToFeed(int serviceProvider, String userId, String content);

    public SnasMessage postComment(String postId, String comment);

    public void deletePhoto(String photoId);

    public void unprovisionSns(int serviceProvider) throws IOException;

    public String getXmppProvisioningUrl(int accountId);

    public String getProvisioningUrl(int accountId);

    public List<String> getReachableContacts(int serviceProvider) throws OblafenException;

    public int publishVideo(Videocast videocast);

}
