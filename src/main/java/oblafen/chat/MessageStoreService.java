/*
 * Declares the service identified by SERVICE_NAME "message_store". It deletes conversations,
 * single messages and call history, starts a sync, and records which conversation is open. The
 * callbacks it reports go to MessageStoreListener objects added through addListener.
 */
package oblafen.chat;

import oblafen.BuddyService;

public interface MessageStoreService extends BuddyService {
	
	static public final String SERVICE_NAME = "message_store";
	
	public void deleteConversation(String uri);
	public void deleteMessage(String uri, String message_id);
	
	public void deleteCallHistory(String uri);

	public void deleteAllCallHistory();

	public void addListener(MessageStoreListener listener);

	public void removeListener(MessageStoreListener listener);
		
	public void startSync();

	public String getCurrentOpenedConversationId();

	public void setCurrentOpenedConversationId(String conversationId);
}
