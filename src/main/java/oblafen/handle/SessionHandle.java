package oblafen.handle;

/**
 * Marker type with no members; any object may be registered as a handle.
 */
public interface SessionHandle {

}
