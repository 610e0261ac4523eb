package oblafen.whiteboard;

/**
 * Told what the remote side of a whiteboard session does.
 */
public interface WhiteboardSessionListener {

	void onSessionStateChanged(int newState);

	void onRemoteBrushChanged(WhiteboardBrush brush);

	void onMoveCursorTo(float x, float y);

	void onPointAddedToSegment(float x, float y, boolean pen);

	void onClear();

	void onBackgroundChanged(String url);

	void onClearBackground();
}
