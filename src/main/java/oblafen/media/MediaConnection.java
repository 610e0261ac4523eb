package oblafen.media;

/**
 * A media connection that plays into a video out or publishes a video in.
 */
public interface MediaConnection {

	void setListener(MediaConnectionListener listener);

	void close();

	void play(VideoOut2 videoOut, boolean singlePlay, boolean loop);

	void publish(VideoInHandle videoSource, boolean singlePlay);
}
