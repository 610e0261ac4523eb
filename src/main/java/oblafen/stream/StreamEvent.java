package oblafen.stream;

/**
 * One event of a media stream, handed to every StreamListener.
 */
public class StreamEvent {
}
