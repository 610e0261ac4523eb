package oblafen.gaming;

/**
 * A game session that players join; the game an invitation concerns.
 */
public interface GameRoom extends GameInfo {
}
