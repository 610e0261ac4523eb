/*
 * Declares the group chat service, named "groupchat", with every chat addressed by a chatId
 * string. It creates chats and adds participants, and it accepts, rejects or leaves chats. It also
 * covers sending messages with a content type such as CONTENT_TYPE_MESSAGE, composing
 * notifications, and displayed or delivered marks. getGroupChatInfo returns the chat's state as an
 * RcsGroupChatInfo.
 */
package oblafen.chat;

import oblafen.BuddyService;
import oblafen.OblafenException;
import oblafen.Uri;

public interface RcsGroupChatService extends BuddyService {

    static public final String SERVICE_NAME = "groupchat";
    
    static public final String CONTENT_TYPE_MESSAGE = "text/plain;charset=UTF-8";

    public String createGroupChat(String[] participants, String subject, String chatId);
    
    public void addParticipants(String chatId, String[] participants);

    public void acceptGroupChat(String chatId);
    public void rejectGroupChat(String chatId);
    
    /**
     * The only method here that declares the checked OblafenException, so callers must handle it.
     */
    public String sendMessage(String chatId, String contentType, String msgContents) throws OblafenException;
    public void setDisplayName(String chatId, String displayName);
    public void addGroupChatListener(RcsGroupChatListener listener);
    public void removeGroupChatListener(RcsGroupChatListener listener);
    public RcsGroupChatInfo getGroupChatInfo(String chatId);
    
    public String[] getAllGroupChats();
    
    public void leaveAllGroupChat();
    public void leaveGroupChat(String chatId);
    
    public void sendComposingNotification(String chatId, boolean isComposing);
    public Uri[] getComposingNotifications(String chatId);
    
    /**
     * Both mark methods return an int whose values this interface does not define.
     */
    public int markMessageAsDisplayed(String chatId, String participantId, String messageId);
    public int markMessageAsDelivered(String chatId, String participantId, String messageId);

}
