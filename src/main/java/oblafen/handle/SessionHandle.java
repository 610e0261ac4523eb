package oblafen.handle;

/**
 * Marker type; any object may be registered as a handle.
 */
public interface SessionHandle {

    /**
     * An event of the handle that the holder takes and drops.
     */
    default void onIgnored(String value) {
    }
}
