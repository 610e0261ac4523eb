package oblafen.whiteboard;

import oblafen.BuddyService;

/**
 * Whiteboard sessions, given out by getService("whiteboard").
 */
public interface WhiteboardService extends BuddyService {

	WhiteboardSession createSession(String to);

	WhiteboardSession getSession(String sessionId);

	void addListener(WhiteboardServiceListener listener);

	void removeListener(WhiteboardServiceListener listener);

	String getName();
}
