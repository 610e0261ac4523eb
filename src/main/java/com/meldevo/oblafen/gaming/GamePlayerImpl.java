package com.meldevo.oblafen.gaming;

import oblafen.gaming.GamePlayer;

/**
 * Immutable value object built by the native layer through the private constructor.
 */
public class GamePlayerImpl implements GamePlayer {

    // URI of the player.
    private String uri;

    // Display name of the player.
    private String displayName;

    // status.
    private int status;

    // Message associated with the status.
    private String message;

    /**
     * Constructor for the GamePlayerImpl class.
     *
     * @param uri URI of the player.
     * @param displayName  display name of the player.
     * @param status status of the player
     * @param message message associated with the status.
     */
    private GamePlayerImpl(String uri, String displayName,  int status, String message) {
        // All four values are stored as given, with no null or range checks.
        this.uri = uri;
        this.displayName = displayName;
        this.status = status;
        this.message = message;
    }

    /**
     *
     * @return String URI of the player.
     */
    public String getUri() {
        return uri;
    }

    /**
     * @return String display name of the player.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return int status of the player.
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return String message associated with the status of the player.
     */
    public String getMessage() {
        return message;
    }
}
