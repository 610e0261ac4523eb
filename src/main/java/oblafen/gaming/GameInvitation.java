package oblafen.gaming;

/**
 * Represents a game invitation
 */
public interface GameInvitation {
    GameInfo getGameRoom();
    int getType();
    /**
     * Declines the invitation; getGameRoom gives the game it concerns.
     */
    void reject();
}
