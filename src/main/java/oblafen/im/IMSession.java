/*
 * Contract for an instant-messaging session, either one-to-one or group. It covers sending
 * messages, accepting or terminating the session, and queries for participants, state and who is
 * composing. Group setup uses a subject, an initiator and participants added by URI string.
 */
package oblafen.im;

import java.util.List;

import oblafen.OblafenException;
import oblafen.Uri;

public interface IMSession {

	void sendMessage(String message) throws OblafenException;

	List<IMParticipant> getParticipants();

	void accept();

	void terminate();

	boolean isMostRecent();

	
	boolean isIncoming();

	String getContributionId();

	String getRemoteUri();

	String getRemoteDisplayName();
	
	String getSessionId();
	
	List<Uri> getWhoIsComposing();

	int getState();

	void notifyIsComposing(boolean isComposing);

	boolean isGroupChat();

	String getSubject();
	
	Uri getInitiatorUri();

	void initGroupChat();

	/**
	 * Takes the participant as a URI string; failure surfaces as OblafenException.
	 */
	void addParticipant(String uri) throws OblafenException;

}
