package oblafen.whiteboard;

/**
 * Whiteboard sessions, given out by getService("whiteboard").
 */
public interface WhiteboardService {

	WhiteboardSession createSession(String to);

	WhiteboardSession getSession(String sessionId);

	void addListener(WhiteboardServiceListener listener);

	void removeListener(WhiteboardServiceListener listener);

	String getName();

	void terminate();
}
