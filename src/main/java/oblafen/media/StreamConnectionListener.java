package oblafen.media;

/**
 * Told what a StreamConnection's playback and publishing do.
 */
public interface StreamConnectionListener {

	void playbackStarted(StreamConnection connection);

	void playbackStopped(StreamConnection connection);

	void playbackFailed(StreamConnection connection, int errorCode);

	void publishStarted(StreamConnection connection);

	void publishFailed(StreamConnection connection);

	void watcherCountChanged(StreamConnection connection, int watcherCount);
}
