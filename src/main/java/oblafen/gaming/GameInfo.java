/*
 * Exposes a single read-only property: the game's name as a string.
 */
package oblafen.gaming;

public interface GameInfo {
    String getGameName();
}
