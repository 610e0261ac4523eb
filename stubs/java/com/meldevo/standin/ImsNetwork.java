package com.meldevo.standin;

/**
 * Stand-in: the IMS network's side of the native stand-in BeamMeTo (stubs/native), for traffic that
 * another user sends to this one, and the registrar's answer to this user's sign-in. The network
 * brings it to the stack, which knows it from then on and hands it to the SDK's callbacks, as the
 * real stack does.
 */
public final class ImsNetwork {

    private ImsNetwork() {
    }

    /**
     * A file that {@code fromUri} offers to this user: the stack keeps the transfer, pending, and
     * hands the offer to the file-transfer service. Returns the transfer's id.
     */
    public static native String offerFile(String fromUri, String filename, long fileSize);

    /**
     * This user's answer to the offer {@code ftId}, as its sender hears it: "accepted", "declined",
     * or null while unanswered.
     */
    public static native String answerTo(String ftId);

    /**
     * {@code fromUri} shares its video with this user: the stack keeps the share, inviting, and
     * reports it to the video share service.
     */
    public static native void offerVideoShare(String fromUri);

    /**
     * The registrar holds its answer to this user's sign-in ({@code true}): the stack's sign-in
     * timer runs out and the stack reports it; {@code false} answers the held sign-in.
     */
    public static native void holdRegistration(boolean hold);

    /** A number whose phone runs no RCS client: the network answers a capability query about it with none. */
    public static native void withoutRcs(String uri);

    /** Another user asks to watch this user's presence; the stack reports the watcher to the app. */
    public static native void presenceSubscribe(String uri, String displayName);
}
