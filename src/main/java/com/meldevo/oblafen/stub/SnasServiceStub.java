/*
 * Serves a fake social-network backend from an in-memory map keyed by user URI, where each user's
 * message list is created on first read with three canned sample messages. Message ids have the
 * form "<uri>_msgN", so lookup by id splits off the owner URI and scans only that owner's list.
 * Comment fetching and posting go through that lookup and change the cached message objects in
 * place. The buddy-list service taken at construction supplies the current user, who authors
 * posts, and the first buddy, whose feed the parameterless getters return. Most remaining backend
 * calls return fixed values or do nothing.
 */
package com.meldevo.oblafen.stub;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import oblafen.buddylist.Buddy;
import oblafen.buddylist.BuddyListManager;
import oblafen.snas.SnasAlbum;
import oblafen.snas.SnasBackend;
import oblafen.snas.SnasFriend;
import oblafen.snas.SnasMessage;
import oblafen.voicemail.Videocast;

public class SnasServiceStub implements SnasBackend {
    /**
     * Milliseconds in a day, 86,400,000; the int product fits before widening to long.
     */
    private static final long ONE_DAY = 24*60*60*1000;
    /**
     * Per-user message lists keyed by URI; entries are added lazily by the getters or by
     * postToFeed and are never removed.
     */
    private final HashMap<String,List<SnasMessage>> snasCache;
    private final BuddyListManager buddyListService;
    
    /**
     * Expects the client stub to return a BuddyListManager under "buddylist"; the cast fails
     * otherwise.
     */
    SnasServiceStub(OblafenClientStub oblafenClient) {
        snasCache = new HashMap<String, List<SnasMessage>>();
        buddyListService = (BuddyListManager) oblafenClient.getService("buddylist");
    }
    
    @Override
    public boolean fetchComments(SnasMessage message) {
        boolean fetched = false;
        // The id is found only when its owner's list is already cached; otherwise false is
        // returned and message is left untouched.
        SnasMessage result = getMessageWithId(message.id);
        if(result == null) {
            return false;
        }
        
        // Assigns the cached list reference, so comments later posted to the cached message also
        // appear through message. The sample messages without comments leave this null and return
        // false.
        message.comments = result.comments;
        fetched = message.comments != null;
        return fetched;
    }

    @Override
    public List<SnasMessage> getMessages() {
        // Returns the feed of the first buddy in the list, which must hold at least one buddy or
        // the indexing fails.
        return getMessagesForUser(buddyListService.getBuddyList().getBuddies()[0].getUri());
    }

    @Override
    public List<SnasMessage> fetchMessages() {
        Buddy[] buddies = buddyListService.getBuddyList().getBuddies();
        return getMessagesForUser(buddies[0].getUri());
    }

    @Override
    public List<SnasMessage> fetchUserFeed(String uri) {
        // Uses the same lazy seeding as getMessagesForUser, so both methods return the identical
        // cached list object for a URI.
        List<SnasMessage> messages = snasCache.get(uri);
        if(messages == null) {
            messages = createDefaultMessageList(uri);
            snasCache.put(uri, messages);
        }
        return messages;
    }

    @Override
    public SnasMessage getMessageWithId(String uniqueId) {
        try {
            // The owner URI is everything before the first underscore, e.g. "u1_msg2" gives key
            // "u1". Ids without an underscore, such as the "unknown" id given to posted comments,
            // fall through to null.
            int i = uniqueId.indexOf('_');
            if(i > -1) {
                String ownerId = uniqueId.substring(0, i);
                List<SnasMessage> li = snasCache.get(ownerId);
                if(li != null) {
                    for(SnasMessage msg : li) {
                        if(uniqueId.equals(msg.id)) {
                            return msg;
                        }
                    }
                }
            }
        } catch(Exception e) {
            // Any exception, e.g. from a null id, is printed and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int fetchConnectionStatus(int snasConstant) {
        return 0;
    }

    @Override
    public int getConnectionStatus(int snasConstant) {
        return 1;
    }

    @Override
    public List<SnasMessage> getMessagesForUser(String uri) {
        List<SnasMessage> messages = snasCache.get(uri);
        // The first access seeds and caches three sample messages, so repeated calls return the
        // same mutable list.
        if(messages == null) {
            messages = createDefaultMessageList(uri);
            snasCache.put(uri, messages);
        }
        return messages;
    }

    /**
     * Builds three messages, all authored by userUri, with ids "<uri>_msg1" to "<uri>_msg3" and
     * timestamps one, two and three days before now. Only the third message carries comments.
     */
    private  ArrayList<SnasMessage> createDefaultMessageList(String userUri) {
        int index = 0;
        ArrayList<SnasMessage> messages = new ArrayList<SnasMessage>(10);
        
        SnasMessage m = new SnasMessage();
        m.authorId = userUri;
        m.id = userUri + "_msg" + (++index);
        m.serviceProvider = 0;
        m.content = "This is a sample message from Facebook";
        m.timestamp = System.currentTimeMillis() - ONE_DAY;
        messages.add(m);
        
        m = new SnasMessage();
        m.authorId = userUri;
        m.id = userUri + "_msg" + (++index);
        m.serviceProvider = 2;
        m.content = "This is a sample Tweet";
        m.timestamp = System.currentTimeMillis() - 2*ONE_DAY;
        messages.add(m);
        
        m = new SnasMessage();
        m.authorId = userUri;
        m.id = userUri + "_msg" + (++index);
        m.serviceProvider = 0;
        m.content = "Hello everyone!";
        m.timestamp = System.currentTimeMillis() - 3*ONE_DAY;
        m.comments = new ArrayList<SnasMessage>(3);
        // Set by hand to match the two comments added below.
        m.commentCount = 2;
        
        SnasMessage comment = new SnasMessage();
        comment.authorId = userUri;
        comment.content = "This is a sample comment";
        comment.timestamp = System.currentTimeMillis() - 2*ONE_DAY;
        m.comments.add(comment);
        
        comment = new SnasMessage();
        comment.authorId = userUri;
        comment.content = "This is a second comment";
        comment.timestamp = System.currentTimeMillis() - ONE_DAY;
        m.comments.add(comment);
        
        messages.add(m);
        
        return messages;
    }

    @Override
    public void terminate() {
    }

    public String getName() {
        return "snas";
    }

    public int getState() {
        return 4;
    }

    /**
     * Appends a new comment by the current user to msg in place and increments its count; msg must
     * be non-null. The comment's id is "unknown", so getMessageWithId cannot find it later.
     */
    public SnasMessage postComment(SnasMessage msg, String comment) {
        Buddy user = buddyListService.getMyself();
        SnasMessage result = new SnasMessage();
        result.authorId =  user.getUri();
        result.content = comment;
        result.timestamp = System.currentTimeMillis();
        result.id = "unknown";
        result.serviceProvider = 0;
        
        if(msg.comments == null) {
            msg.comments = new ArrayList<SnasMessage>(1);
        }
        
        msg.comments.add(result);
        msg.commentCount++;
        
        return result;
    }

    @Override
    public SnasMessage postComment(String messageId, String comment) {
        // messageId must name a message in a cached list, since the lookup result is passed
        // straight on.
        return postComment(getMessageWithId(messageId), comment);
    }

    @Override
    public void unprovisionSns(int snasType) {
    }

    @Override
    public String getProvisioningUrl(int snasType) {
        return null;
    }

    @Override
    public List<SnasFriend> getFriends(int snasType) {
        ArrayList<SnasFriend> result = new ArrayList<SnasFriend>();
        // Seeded with the current time, so each call returns a different set of twelve random
        // friends.
        Random rand = new Random(System.currentTimeMillis());
        Buddy b;
        SnasFriend f;
        
        for(int count = 1; count <= 12; count++) {
            b = BuddyListServiceStub.generateRandomBuddy(rand, true);
            f = new SnasFriend();
            f.pictureUrl = b.avatarURL;
            f.name = b.getDisplayName();
            // Every friend carries the requested snasType rather than a value from the buddy.
            f.serviceProvider = snasType;
            f.tagline = b.tagLine;
            f.uri = b.getUri();
            
            result.add(f);
        }
        
        return result;
    }

    @Override
    public int loginXmpp(int snasType) {
        return -1;
    }

    @Override
    public SnasMessage postToFeed(int snasType, String targetUri, String message) {
        // A URI not yet cached gets an empty list here instead of the samples. Because the getters
        // only seed absent entries, that user's feed never receives the sample messages.
        List<SnasMessage> messages = snasCache.get(targetUri);
        if(messages == null) {
            messages = new ArrayList<SnasMessage>(5);
            snasCache.put(targetUri, messages);
        }
        
        // The number follows the list size, e.g. three seeded messages give id "<uri>_msg4". The
        // author is the current user, not targetUri.
        int index = messages.size() + 1;
        SnasMessage m = new SnasMessage();
        m.authorId = buddyListService.getMyself().getUri();
        m.id = targetUri + "_msg" + index;
        m.serviceProvider = 0;
        m.content = message;
        m.timestamp = System.currentTimeMillis();
        
        messages.add(m);
        
        return m;
    }

    @Override
    public int postToMyFeed(int snasType, String message) {
        return 0;
    }

    @Override
    public String getXmppProvisioningUrl(int snasType) {
        return null;
    }

    @Override
    public int getXmppStatus(int snasType) {
        return 1;
    }

    @Override
    public void importFriends(List<SnasFriend> friendList, int snasType) {
    }

    @Override
    public List<String> getReachableContacts(int snasType) {
        return null;
    }

    public Bitmap getPhoto(String photoId, boolean redirect) {
        return null;
    }

    @Override
    public byte[] getPhotoData(String photoId, boolean redirect) {
        return null;
    }

    @Override
    public void getPhotoAlbumContent(SnasAlbum album) {
    }

    @Override
    public List<SnasAlbum> getPhotoAlbums(String socialNetwork, boolean includeOblafen) {
        return new ArrayList<SnasAlbum>(0);
    }

    @Override
    public void uploadPhoto(int album, byte[] imageData, String socialNetwork) {
    }

    @Override
    public void deletePhoto(String photoId) {
    }

    @Override
    public int publishVideo(Videocast cast) {
        return 0;
    }

    @Override
    public void sendVideocastEmail(Videocast cast, String destEmail, String subject, String message) {
    }
}
