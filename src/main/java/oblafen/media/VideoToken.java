package oblafen.media;

/**
 * Opaque handle that identifies a video in VideoSessionListener callbacks.
 */
public interface VideoToken {

	//currently no public methods
}
