/*
 * Implemented by the invitation fragment's host; close() ends the screen.
 */
package com.meldevo.beam;

public interface IncomingPresenceListener {
	public void close();
}
