package oblafen.whiteboard;

/**
 * A shared drawing session with one remote user; state 3 means terminated.
 */
public interface WhiteboardSession {

	String getRemoteDisplayName();

	String getRemoteUri();

	String getSessionId();

	void accept();

	void addPointToSegment(float x, float y, boolean pen);

	void clear();

	void clearBackground();

	WhiteboardBrush getLocalBrush();

	WhiteboardBrush getRemoteBrush();

	float[] getRemoteCursorPosition();

	int getState();

	boolean isIncoming();

	void moveCursorTo(float x, float y);

	void setListener(WhiteboardSessionListener listener);

	void terminate();

	void updateBrush(WhiteboardBrush brush);

	void setBackground(String url);
}
