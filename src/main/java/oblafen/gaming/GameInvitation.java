/*
 * An invitation that gives its game room and an integer type, and can be rejected with a checked
 * failure.
 */
package oblafen.gaming;

import oblafen.OblafenException;

/**
 * Represents a game invitation
 */
public interface GameInvitation {
    GameInfo getGameRoom();
    int getType();
    void reject() throws OblafenException;
}
