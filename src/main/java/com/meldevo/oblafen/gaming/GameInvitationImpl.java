package com.meldevo.oblafen.gaming;

import oblafen.gaming.GameInvitation;
import oblafen.gaming.GamePlayer;
import oblafen.gaming.GameRoom;

/**
 * Java side of a native invitation object; every query and action is delegated through the native
 * peer, and gameRoom and isPortalMode are only ever set outside this file's Java code.
 */
public class GameInvitationImpl implements GameInvitation {

    // Game room this invitation belongs to.
    private GameRoom gameRoom = null;

    // peer represents a pointer from JNI to native object.
    @SuppressWarnings({"InstanceVariableMayNotBeInitializedByReadObject", "UnusedDeclaration", "unused"})
    private long peer;

    /**
     * Return the type of this invitation instance.
     *
     * @return the type of this invitation instance.
     */
    public int getType() {
        return nativeGetType();
    }

    static {
        // Native field and method IDs must be resolved once, before any instance is used or any
        // native method runs.
        initIDs();
    }

    /**
     * Private, so instances come only from the native layer, which also fills peer.
     */
    private GameInvitationImpl() {
    }

    protected void finalize() {
        // Releases the native peer when the wrapper is collected; after this the peer must not be
        // used.
        free();
    }

    public void accept() {
        // Passes the portal flag, which only the native layer sets, so accepting may behave
        // differently in portal mode.
        nativeAccept(isPortalMode);
    }

    public void reject() {
        // Rejecting with no reason is forwarded as a null reason, so the native side must accept
        // null.
        String reason = null;
        nativeReject(reason);
    }

    public void reject(String reason) {
        nativeReject(reason);
    }

    /**
     * Minutes from now until the start, truncated toward zero; negative if the start is already
     * past. For example, a start 150000 ms ahead gives 2.
     */
    public int getStartTime() {
        long start = nativeGetStartTimeMillis();
        long now = System.currentTimeMillis();
        long delta = start - now;
        long min = delta / (1000 * 60);
        // Narrowing to int silently wraps only for spans beyond about 4000 years, so in practice
        // it does not lose the value.
        return Long.valueOf(min).intValue();
    }

    public String getSender() {
        return nativeGetReferrer();
    }

    public String getSenderDisplayName() {
        return nativeGetReferrerDisplayName();
    }

    public GamePlayer[] getParticipants() {
        return nativeGetParticipants();
    }

    public GameRoom getGameRoom() {
        return gameRoom;
    }

    private native int nativeGetType();

    private native void nativeAccept(boolean isPortalMode);

    private native void nativeReject(String reason);

    private native long nativeGetStartTimeMillis();

    private native String nativeGetReferrer();

    private native String nativeGetReferrerDisplayName();

    private native GamePlayer[] nativeGetParticipants();

    /**
     * Boolean indicating whether the client is in portal mode.
     */
    private boolean isPortalMode;

    /**
     * JNI initialization IDs.
     */
    private static native void initIDs();

    /**
     * Method which frees up the native peer.
     */
    private synchronized native void free();

}
