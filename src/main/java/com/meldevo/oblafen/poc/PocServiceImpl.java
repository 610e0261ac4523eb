/*
 * Java side of a native-backed "poc" service whose native peer handle lives in peer; it is created
 * in the constructor and released in terminate. Two capability flags control traffic:
 * poc.ReceiveInvite decides whether incoming invitations reach the listener, and poc.SendInvite
 * decides whether createSession may open a session. Invitations that are not passed on are
 * rejected at once.
 */
package com.meldevo.oblafen.poc;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;

import oblafen.OblafenException;
import oblafen.poc.PocService;
import oblafen.poc.PocServiceListener;
import oblafen.poc.PocSession;
import oblafen.poc.PocSessionInvitation;

public class PocServiceImpl extends InternalService implements PocService {

	private long peer;

	private PocServiceListener listener = null;

	/**
	 * Both flags start true and change only through setCapability, where any value other than "1"
	 * turns the flag off.
	 */
	private boolean allowed_receive_invite = true;

	private boolean allowed_send_invite = true;

	static {
		initIDs();
	}

	public PocServiceImpl(OblafenClientImpl oblafenClient) {
		super(oblafenClient);
		create(oblafenClient);
		this.setServiceState(4);
	}

	@Override
	public void terminate() {
		// Once the listener is null, onIncomingPocSession rejects every invitation instead of
		// delivering it.
		listener = null;
		this.onSignOut();
		this.setServiceState(0);
		free();
	}

	@Override
	protected void setCapability(String capability, String value) {
		if (capability.equals("poc.ReceiveInvite")) {
			allowed_receive_invite = value.equals("1");
		} else if (capability.equals("poc.SendInvite")) {
			allowed_send_invite = value.equals("1");
		}
	}

	private void onIncomingPocSession(PocSessionInvitation invitation) {
		// The listener gets the invitation only when receiving is allowed and a listener is set;
		// in every other case it is rejected here.
		if (allowed_receive_invite && listener != null){
        	listener.onInvitationReceived(invitation);
		}else{
			try {
				invitation.reject();
			} catch (OblafenException e) {
				// a failed rejection is ignored
			}
		}

	}

	public PocSession createSession(String to) throws OblafenException {
		// When sending is disabled, the request fails with OblafenException(10) before any native
		// call is made.
		if (!allowed_send_invite)
			throw new OblafenException(10);
		return nativeCreateSession(to);
	}

	@Override
	public void setPocServiceListener(PocServiceListener listener) {
		this.listener = listener;
	}

	
	@Override
	public String getName() {
		return "poc";
	}

	public boolean isDeviceCapable() {
		return true;
	}

	private static native void initIDs();

	private synchronized native void free();

	private native void create(Object oblafenClientImpl);

	private native PocSessionImpl nativeCreateSession(String to);

	// lifecycle management

	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
	}

	@Override
	public void onSignOut() {
	}

}
