package oblafen.media;

/**
 * A stream to play from or publish to a media server.
 */
public interface StreamConnection {

	void setListener(StreamConnectionListener listener);

	void connect(String streamUrl);

	void close();

	void play(VideoOut2 videoOut, boolean isLive, boolean playAudio);

	void publish(VideoInHandle videoIn, boolean publishAudio);
}
