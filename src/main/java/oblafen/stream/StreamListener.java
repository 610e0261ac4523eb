package oblafen.stream;

/**
 * Told about events of a media stream.
 */
public interface StreamListener {

	void onStreamEvent(StreamEvent event);
}
