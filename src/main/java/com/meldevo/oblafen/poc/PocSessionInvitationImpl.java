/*
 * Read-only view of one invitation whose native handle is peer. The only constructor is private
 * and empty, and sender, senderDisplayName and session are never assigned by this class's Java
 * code. accept and reject forward to native methods, and finalize frees the peer.
 */
package com.meldevo.oblafen.poc;

import oblafen.poc.PocSession;
import oblafen.poc.PocSessionInvitation;

public class PocSessionInvitationImpl implements PocSessionInvitation {

	private long peer;

	private String sender;
	
	private String senderDisplayName;

	private PocSessionImpl session;

	static {
		initIDs();
	}

	private static native void initIDs();

	@SuppressWarnings("unused")
	private PocSessionInvitationImpl() {
		// cannot be instantiated directly
	}

	@Override
	protected void finalize() {
		this.free();
	}

	private synchronized native void free();

	public void accept() {
		nativeAccept();
	}

	@Override
	public void reject() {
		nativeReject();
	}

	public String getSender() {
		return sender;
	}
	
	public String getSenderDisplayName() {
		return senderDisplayName;
	}
	
	public PocSession getSession() {
		return session;
	}

	// native method

	private native void nativeAccept();

	private native void nativeReject();

}
