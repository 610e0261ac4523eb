/*
 * Tracks one native session, whose handle is in peer, as an int state that private event callbacks
 * update and report to an optional listener. The values used are 0 before any event; 1 when the
 * session is established, the floor goes idle or the floor is revoked; 4 when the floor is
 * granted; 7 when another speaker takes it; and 10 when the session fails, ends or is cancelled.
 * Public methods forward talk, leave and audio queries to native methods.
 */
package com.meldevo.oblafen.poc;

import oblafen.poc.PocSession;
import oblafen.poc.PocSessionListener;

public class PocSessionImpl implements PocSession {

	private long peer;

	private PocSessionListener listener = null;

	private int state = 0;
	
	private String lastSpeaker = null;

	static {
		initIDs();
	}

	private static native void initIDs();

	@SuppressWarnings("unused")
	private PocSessionImpl() {
		// cannot be instantiated directly
	}

	/**
	 * The native peer is released only here, when the object is finalized; no public method frees
	 * it.
	 */
	@Override
	protected void finalize() {
		this.free();
	}

	private synchronized native void free();

	// session status

	private void onSessionEstablished() {
		setStateAndNotify(1);
	}

	@SuppressWarnings("unused")
	private void onMessage(String from, String to, byte[] msg, String type) {
		// nothing
	}

	/**
	 * Each change made through here notifies the listener with the new value; with a null listener
	 * the value is only recorded.
	 */
	private void setStateAndNotify(int state) {
		this.state = state;
		if (listener != null) {
			listener.onStateChanged(this, this.state);
		}
	}

	private void onSessionFailed() {
		setStateAndNotify(10);
	}

	private void onSessionEnded() {
		setStateAndNotify(10);
	}

	private void onSessionCanceled() {
		setStateAndNotify(10);
	}

	@SuppressWarnings("unused")
	private void onTypingNotification() {
		// nothing
	}

	// PTT events

	private void onPocFloorIdle() {
		// Clearing lastSpeaker makes a later floor denial take the silent path in
		// onPocFloorDenied.
		lastSpeaker = null;
		setStateAndNotify(1);
	}
	
	private void onPocFloorGranted() {
		setStateAndNotify(4);
	}

	private void onPocFloorRevoked() {
		// Revocation sets state 1 without onStateChanged; the listener gets onFloorRevoked
		// instead.
		state = 1;
		if (listener != null) {
			listener.onFloorRevoked();
		}
	}

	private void onPocFloorDenied() {
		// With no recorded last speaker, the state drops to 1 without any notification; otherwise
		// the state is kept and only onFloorDenied is reported.
		if (lastSpeaker == null) {
			//could not get floor
			state = 1;
		} else {
			if (listener != null) {
				listener.onFloorDenied();
			}
		}
	}

	private void onPocFloorTaken(String lastSpeaker, String speaker) {
		// Only the previous speaker is kept; the speaker argument is not stored.
		this.lastSpeaker = lastSpeaker;
		setStateAndNotify(7);
	}

	public int getState() {
		return this.state;
	}

	public void setListener(PocSessionListener listener) {
		this.listener = listener;
	}

	public void triggerStartTalking() {
		nativeRequestFloor();
	}

	public void triggerStopTalking() {
		nativeReleaseFloor();
	}

	public void leave() {
		nativeLeaveSession();
	}

	public boolean isPlayingBackAudio() {
		return nativeIsWaveOutPlaying();
	}

	public boolean isCapturingAudio() {
		return nativeIsWaveInRecording();
	}

	// native methods

	private native void nativeLeaveSession();

	private native void nativeRequestFloor();

	private native void nativeReleaseFloor();

	private native boolean nativeIsWaveInRecording();

	private native boolean nativeIsWaveOutPlaying();

}
