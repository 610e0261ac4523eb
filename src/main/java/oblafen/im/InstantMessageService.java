/*
 * Buddy service for instant messaging. It sends standalone messages, which return a string, and
 * messages inside a session. Group sessions are started with participant URIs and a subject, then
 * rejoined, extended or left by contribution id; SMS can also be sent over IP. Separate listeners
 * are added for session events, incoming messages and composing indicators.
 */
package oblafen.im;

import java.util.Map;

import oblafen.BuddyService;
import oblafen.OblafenException;

public interface InstantMessageService extends BuddyService {
	void addSessionListener (ImSessionListener listener);
	void addInstantMessageListener(InstantMessageListener listener);
	void addIsComposingListener(IsComposingListener listener);
	String sendMessage(String to, String message,boolean oom) throws OblafenException;
	/**
	 * The binary form takes an explicit content type and extra headers instead of plain text.
	 */
	String sendMessage(String to, byte[] content, String contentType,
					   Map<String, String> extendedHeader,boolean oom) throws OblafenException;
	void sendMessageInSession(String uri, String content)  throws OblafenException;
	IMSession startGroupIMSession(String[] participantUris, String subject, String contributionId);
	IMSession rejoinGroupIMSession(String contributionId, String uri) throws OblafenException;
	void addParticipantToSession(String contributionId, String uri) throws OblafenException;
	void leaveIMSessionWithContributionID(String contributionId);
	void leaveAllIMSession();
	IMSession getSessionWithId(String contributionId);
	IMSession getSessionForUser(String uri);
	
	String sendSmsOverIp(String destination, String text) throws OblafenException;
}
