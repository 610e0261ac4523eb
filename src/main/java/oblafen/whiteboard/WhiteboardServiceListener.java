package oblafen.whiteboard;

/**
 * Told about whiteboard sessions that remote users open.
 */
public interface WhiteboardServiceListener {

	void onWhiteboardSessionReceived(WhiteboardSession session);
}
