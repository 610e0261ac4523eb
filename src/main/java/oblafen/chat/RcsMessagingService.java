/*
 * Declares the one-to-one chat service named "chat", where the remote party is addressed by URI.
 * It covers sending messages, ending chats, composing state, a blocked URI list, read and delivery
 * marks, and listeners for incoming messages and composing events.
 */
package oblafen.chat;

import oblafen.BuddyService;
import oblafen.im.IMSession;
import oblafen.im.InstantMessageListener;
import oblafen.im.IsComposingListener;

public interface RcsMessagingService extends BuddyService {

	static public final String SERVICE_NAME = "chat";

	/**
	 * Send an instant message
	 */
	
	public String sendMessage(String toContactUri, String msgContents);

	public void endChat(String remoteUser);
	
	public void notifyIsComposing(String remoteUser, boolean isComposing);
	
	public boolean isComposing(String remoteUser);

	public boolean isBlockedUri(String contactUri);

	public void addBlockedUri(String contactUri);
	
	public void removeBlockedUri(String contactUri);
	
	public String[] getBlockedList();

	/**
	 * Returns an IMSession for the conference, whereas the group chat service works with chatId
	 * strings.
	 */
	public IMSession extendToConference(String remoteUri, String[] participants, String subject);

	
	public void addInstantMessageListener(InstantMessageListener listener);

	public void removeInstantMessageListener(InstantMessageListener listener);

	public int markMessageAsDisplayed(String remoteUri, String messageID);

	public int markMessageAsDelivered(String remoteUri, String messageID);

	public void chatOpened(String remoteUri);

	public void addIsComposingListener(IsComposingListener listener);

	public void removeIsComposingListener(IsComposingListener listener);
}
