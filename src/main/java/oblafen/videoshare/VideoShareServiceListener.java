package oblafen.videoshare;

/**
 * The name the call handler listens under; the same callbacks as VideoShareListener.
 */
public interface VideoShareServiceListener extends VideoShareListener {
}
