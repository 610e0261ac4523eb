package oblafen.im;

/**
 * Told about instant message sessions: incoming sessions, their messages and participants, and
 * the outcome of sent messages.
 */
public interface ImSessionListener {

	void onIncomingChatSession(String sessionId, boolean oneToOne);

	void onInstantMessageReceived(String sessionId, boolean oneToOne, String uri, String displayName,
			byte[] content, String contentType);

	void onParticipantsUpdate(String sessionId, IMParticipant[] participants);

	void onSessionStateChanged(String sessionId, boolean oneToOne, int state);

	void onInstantMessageFailed(String messageId, String sessionId, int statusCode, String reasonPhrase);

	void onInstantMessageSuccessful(String messageId, String sessionId);
}
