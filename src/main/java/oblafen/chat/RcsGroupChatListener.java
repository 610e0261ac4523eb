package oblafen.chat;

/**
 * Told about RCS group chats: new chats, their messages, participants, connectivity and
 * composing state, and the outcome of sent messages.
 */
public interface RcsGroupChatListener {

	void onNewGroupChat(String chatId, String initiator, String[] participants, int state);

	void onGroupMessage(String chatId, String from, String displayName, String contentType, String content, int type);

	void onParticipantChange(String chatId, String participant, int state, int reason);

	void onConnectivityChange(String chatId, int state);

	void onComposing(String chatId, String[] composingUris);

	void onChatMessageFailed(String chatId, String msgId, int errorCode);

	void onChatMessageSucceeded(String chatId, String msgId);
}
