package com.meldevo.beam.testing;

/**
 * The IMS network's side of the native stand-in (stubs/native): what another user does, which
 * reaches the stack as the network would deliver it. Call only after the stack has started.
 */
public final class ImsNetwork {

    private ImsNetwork() {
    }

    /** Another user asks to watch this user's presence; the stack reports the watcher to the app. */
    public static native void presenceSubscribe(String uri, String displayName);
}
