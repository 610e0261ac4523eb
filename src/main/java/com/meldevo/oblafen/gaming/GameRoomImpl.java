package com.meldevo.oblafen.gaming;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;

import oblafen.gaming.GamePlayer;
import oblafen.gaming.GameRoom;
import oblafen.gaming.GameRoomListener;

/**
 * Java side of a native game room; the native layer drives state changes through the private on*
 * callbacks.
 */
public class GameRoomImpl implements GameRoom {

    // Listener associated with this GameRoomImpl instance.
    private GameRoomListener listener = null;

    // State of this GameRoom.
    private int state = 0;

    public static final String COMMAND_CHARSET = "UTF-8";
    public static final String COMMAND_CONTENT_TYPE = "text/plain;charset=" + COMMAND_CHARSET;
    /**
     * Decoded with the platform default charset; it is only used as a fallback payload when UTF-8
     * is unavailable.
     */
    @SuppressWarnings("CharsetObjectCanBeUsed")
    public static final byte[] CANT_DECODE = "Error: Failed to decode message (UnsupportedEncodingException)".getBytes();

    // peer represents a pointer from JNI to native object.
    @SuppressWarnings({"InstanceVariableMayNotBeInitializedByReadObject", "UnusedDeclaration", "unused"})
    private long peer;

    /**
     * Boolean indicating whether the client is in portal mode.
     */
    private boolean isPortalMode;

    static {
        // Native IDs must be resolved before callbacks or native methods can reach this class.
        initIDs();
    }


    private GameRoomImpl() {
    }

    protected void finalize() {
        // Releases the native peer on collection; no method may be called on the room after this.
        free();
    }

    /**
     * Indicates whether the own client is the GameRoomImpl creator or not.
     *
     * @return true, if the own client is the creator of this GameRoomImpl instance.
     */
    public boolean isOwner() {
        return nativeIsOwner();
    }

    /**
     * Retrieves the URI of the Referrer that initiated the GameRoomImpl interaction.
     *
     * @return A string reference containing the URI of the Referrer.
     */
    public String getOwnerUri() {
        return nativeGetReferrer();
    }

    /**
     * Sets the GameRoomImpl listener.
     *
     * @param listener The GameRoomImpl listener.
     */
    public void setGameRoomListener(GameRoomListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the state of this GameRoomImpl.
     *
     * @return int containing the current state of this GameRoomImpl.
     */
    public int getState() {
        return state;
    }

    /**
     * Retrieves the list of actual participants in this GameRoomImpl.
     *
     * @return Array containing GamePlayerImpl objects.
     */
    public GamePlayer[] getPlayers() {
        return nativeGetPlayers();
    }

    /**
     * Retrieves the name of the game associated
     * with this GameRoomImpl.
     *
     * @return The game name.
     */
    public String getGameName() {
        return nativeGetGameName();
    }

    /**
     * Retrieves the GameRoomImpl URI for this GameRoomImpl.
     *
     * @return The GameRoomImpl URI.
     */
    public String getGameRoomUri() {
        return nativeGetGameRoomUri();
    }

    /**
     * Retrieves the community URI of the game for this GameRoomImpl.
     *
     * @return The community URI.
     */
    public String getGameUri() {
        return nativeGetCommunityUri();
    }

    /**
     * Retrieves the GameRoomImpl type or context for this GameRoomImpl.
     *
     * @return The GameRoomImpl type or context.
     */
    public String getGameType() {
        return nativeGetGameType();
    }

    /**
     * Leaves this GameRoomImpl.
     */
    public void leave() {
        // In portal mode, leave with a reason.
        if (isPortalMode) {
            // Portal mode sends a fixed reason text to the other participants instead of a plain
            // leave.
            nativeLeaveWithReason("Launching game..");
        } else {
            nativeLeave();
        }
    }

    /**
     * Sends a message and some content to the GameRoomImpl.
     *
     * @param contentType The content type of the message.
     * @param contentData The content data.
     */
    public void sendMessage(String contentType, byte[] contentData) {
        // The native argument order is data first, then type, the reverse of this method's
        // parameters; the returned string is ignored.
        nativeSendMessage(contentData, contentType);
    }

    public void sendGameMessage(String data) {
        nativeSendGameMessage(data);
    }

    public void reportMatchOutcome(Hashtable outcome) {
        // Flattened as key, value, key, value, so {a=1, b=2} becomes four strings. Entry order
        // follows Hashtable iteration, not insertion. A null outcome throws NullPointerException.
        String[] flatOutcome = new String[outcome.size() * 2];
        int i =0;
        for (Object entry : outcome.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            flatOutcome[i++] = e.getKey().toString();
            flatOutcome[i++] = e.getValue().toString();
        }
        nativeReportMatchOutcome(flatOutcome);
    }

    private native boolean nativeIsOwner();

    private native String nativeGetReferrer();

    private native GamePlayerImpl[] nativeGetPlayers();

    private native String nativeGetGreeting();

    private native String nativeGetGameRoomUri();

    private native String nativeGetCommunityUri();

    private native String nativeGetGameType();

    private native String nativeSendMessage(byte[] data, String type);

    private native void nativeLeave();

    private native void nativeLeaveWithReason(String reason);

    private native void nativeSendGameMessage(String data);

    private native void nativeReportMatchOutcome(String[] outcome);

    private native String nativeGetGameName();

    /**
     * Method called by the native layer to signal the changed state of this GameRoomImpl.
     *
     * @param newState The new state of this GameRoomImpl.
     */
    private void changeState(int newState) {
        // The old state is captured before it is overwritten so the listener sees both values; the
        // state changes even when no listener is set.
        int oldState = state;
        state = newState;
        if (listener != null) {
            listener.onStateChanged(this, oldState, newState);
        }
    }

    /**
     * Method called by the native layer to signal an established GameRoomImpl.
     */
    private void onGameEstablished() {
        // State codes used here: 1 scheduled, 2 established, 3 ended, shared by end, cancel and
        // scheduling failure.
        changeState(2);
    }

    /**
     * Method called by the native layer to signal that this GameRoomImpl ended.
     */
    private void onGameEnded() {
        changeState(3);
    }


    /**
     * Method called by the native layer to recover from a canceled GameRoomImpl creation.
     */
    private void onGameCanceled() {
        changeState(3);
    }

    /**
     * Method called by the native layer to signal that this GameRoomImpl was updated.
     */
    private void onGameRoomUpdate() {
        if (listener != null) {
            listener.onGameRoomUpdated(this);
        }
    }

    /**
     * Method called by the native layer to signal that a command message was received
     * in this GameRoomImpl.
     *
     * @param sender Sender URI of the command message.
     * @param commandName Command name of the message.
     * @param args Arguments of the message.
     */
    private void onGameCommand(String sender, String commandName, String args) {
        if (listener != null) {
            try {
                // UTF-8 is always supported on a standard JVM, so the fallback branch does not
                // normally run; a null args throws NullPointerException.
                byte[] bytes = args.getBytes(COMMAND_CHARSET);
                listener.onMessageReceived(this, sender, commandName, COMMAND_CONTENT_TYPE, bytes);
            } catch (UnsupportedEncodingException e) {
                // The listener still gets a callback, with the fixed error text as the payload.
                listener.onMessageReceived(this, sender, commandName, COMMAND_CONTENT_TYPE, CANT_DECODE);
            }
        }
    }

    /**
     * Method called by the native layer to forward any generic application message over
     * the GameRoomImpl Interface.
     *
     * @param data data message
     */
    private void onGameDataMessage(String data) {
        if (listener != null) {
            listener.onDataMessageReceived(this, data);
        }
    }

    /**
     *  Method called by the native layer to signal that a GameRoomImpl has been scheduled.
     */
    private void onGameScheduled() {
        // Scheduling moves the room to state 1 before it can become established.
        changeState(1);
    }

    /**
     * Method called by the native layer to signal to the client that more info about
     * a GameRoomImpl has become available.
     */
    private void onScheduledGameUpdate() {
        // Reports the same listener event as onGameRoomUpdate, so the listener cannot tell the two
        // apart.
        if (listener != null) {
            listener.onGameRoomUpdated(this);
        }
     }

    /**
     * Method called by the native layer to signal a failure to schedule a GameRoomImpl.
     */
    private void onSchedulingFailed() {
        changeState(3);
    }

    /**
     * JNI initialization IDs.
     */
    private static native void initIDs();


    /**
     * Method which frees up the native peer.
     */
    private synchronized native void free();
}
