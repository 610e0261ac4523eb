package oblafen.whiteboard;

/**
 * The name the service side listens under; the same callback as WhiteboardServiceListener.
 */
public interface WhiteboardListener extends WhiteboardServiceListener {
}
