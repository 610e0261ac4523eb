package com.meldevo.dns;

/**
 * Query results arrive asynchronously through the listener.
 */
public class Resolver {
	public static void send(Message message, ResolverListener listener) {
		dnsSendQuery(message, listener);
	}

	/**
	 * Sends a dns query for the given message.
	 */
	private static native void dnsSendQuery(Message message, ResolverListener listener);
}
