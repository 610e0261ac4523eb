package oblafen.gaming;

/**
 * A player of a game room or a participant of a game invitation.
 */
public interface GamePlayer {
}
