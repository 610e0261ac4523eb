package oblafen.poc;

/**
 * A push-to-talk session.
 */
public interface PocSession {
}
