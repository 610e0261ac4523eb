package oblafen.media;

/**
 * Told when a MediaConnection starts playing or publishing and when its status changes.
 */
public interface MediaConnectionListener {

	void onPlayStarted(MediaConnection connection);

	void onPublishStarted(MediaConnection connection);

	void onStatusChanged(MediaConnection connection, int status);
}
