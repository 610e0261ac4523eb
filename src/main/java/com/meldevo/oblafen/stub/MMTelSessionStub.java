/*
 * Simulates a multimedia telephony call in memory. Background threads sleep for fixed delays, then
 * set the integer state to 1 or 2 and report it through fireStateChangedEvent. That method first
 * calls the owning TelephonyServiceStub, when one was given, and then every registered session
 * listener, working from a snapshot of the list. triggerCycle, triggerAcceptCycle and accept drive
 * a call toward 1, and leave drives it to 2. The accept paths of triggerCycle and
 * triggerAcceptCycle give up if state is already 2 when they wake. Video offers set videoState at
 * once and report acceptance two seconds later.
 */
package com.meldevo.oblafen.stub;

import java.util.ArrayList;

import com.meldevo.utils.RunnableTask;

import oblafen.media.VideoInHandle;
import oblafen.media.VideoOut2;
import oblafen.mmtel.MMtelSession;
import oblafen.mmtel.MMtelSessionListener;

public class MMTelSessionStub implements MMtelSession {

	private final boolean isIncoming;
	private final String remoteUri;
	/**
	 * Kept free of duplicates by addListener. Events iterate over the array copy from
	 * getListeners, so a listener may remove itself during a callback without disturbing the loop.
	 */
	private final ArrayList<MMtelSessionListener> listeners = new ArrayList<MMtelSessionListener>(3);
	/**
	 * 0 on creation, 1 once an accept path completes, 2 after leave or the failure branch of
	 * triggerCycle.
	 */
	int state = 0;
	/**
	 * Stays -1 unless the failure branch of triggerCycle stores 480.
	 */
	int responseStatusCode = -1;
	/**
	 * Set only by triggerCycle and triggerAcceptCycle when they move to state 1; accept leaves it
	 * at 0.
	 */
	long activeSince;
	private boolean isSpeakerOn = false;

	private TelephonyServiceStub telephonyServiceStub;

	private String localUri = null;
	private int videoState = 0;

	/**
	 * This constructor leaves telephonyServiceStub null, so state changes reach only the session
	 * listeners. The id is the creation time in milliseconds as text, so two sessions made in the
	 * same millisecond share an id.
	 */
	MMTelSessionStub(final String remoteUri, final boolean isIncoming, final int videoState, String localUri) {
		this.remoteUri = remoteUri;
		this.isIncoming = isIncoming;
		this.videoState = videoState;
		this.localUri = localUri;
		this.sessionId = "" + System.currentTimeMillis();
	}

	/**
	 * Used with a telephony service, which is then told about every change to state 1 or 2;
	 * videoState stays 0 and localUri null.
	 */
	MMTelSessionStub(final String remoteUri, final boolean isIncoming, TelephonyServiceStub telSvc) {
		this.remoteUri = remoteUri;
		this.isIncoming = isIncoming;
		this.telephonyServiceStub = telSvc;
		this.sessionId = "" + System.currentTimeMillis();
	}

	/**
	 * Simulate a session acceptance scenario
	 */
	public void triggerAcceptCycle() {
		new Thread() {

			public void run() {
				sleepDelay(1000);
				// A leave during the one-second wait already set state 2, so the call must not be
				// revived.
				if (state == 2)
					return;
				activeSince = System.currentTimeMillis();
				state = 1;
				fireStateChangedEvent();
			}
		}.start();
	}

	/**
	 * Simulate an invite that either fails or gets accepted at random
	 */
	public void triggerCycle() {
		new Thread() {

			public void run() {
				// Seeded with the current time, so two cycles started in the same millisecond take
				// the same branch.
				java.util.Random r = new java.util.Random(System.currentTimeMillis());
				if (r.nextInt(10) < 4) { // 40% chance to fail
					sleepDelay(3000);
					// The failure branch does not check for an earlier leave, so listeners can
					// receive state 2 twice.
					responseStatusCode = 480;
					state = 2;
					fireStateChangedEvent();
				} else {
					sleepDelay(3000);
					if (state == 2)
						return;
					activeSince = System.currentTimeMillis();
					state = 1;
					fireStateChangedEvent();
				}
			}
		}.start();
	}

	@Override
	public int getState() {
		return state;
	}

	public void leave() {
		// State changes immediately, so getState reports 2 at once and pending accept threads that
		// check it stop; the event follows 300 ms later.
		state = 2;
		new Thread() {

			public void run() {
				sleepDelay(300);
				fireStateChangedEvent();
			}
		}.start();
	}

	/**
	 * An interrupt is swallowed, so the caller just resumes early.
	 */
	final void sleepDelay(int milli) {
		try {
			Thread.sleep(milli);
		} catch (InterruptedException ie) {
		}
	}

	/**
	 * The telephony service hears only states 1 and 2 and always before the listeners; state 0
	 * reaches listeners alone.
	 */
	final void fireStateChangedEvent() {
		if (telephonyServiceStub != null) {
			if (state == 1) {
				telephonyServiceStub.onCallEstablished(this);
			} else if (state == 2) {
				telephonyServiceStub.onCallEnded(this);
			}
		}
		final MMtelSessionListener list[] = this.getListeners();
		for (final MMtelSessionListener l : list) {
			l.onSessionStateChanged(MMTelSessionStub.this, state);
		}
	}

	@Override
	public String getRemoteURI() {
		return remoteUri;
	}

	@Override
	public String getLocalURI() {
		return localUri;
	}

	@Override
	public void removeVideo() {
		videoState = 0;
	}

	@Override
	public int getResponseStatusCode() {
		return responseStatusCode;
	}

	@Override
	public boolean isSpeakerOn() {
		return isSpeakerOn;
	}

	@Override
	public void setSpeaker(boolean isOn) {
		isSpeakerOn = isOn;
	}

	@Override
	public boolean isVideoActive() {
		// Any non-zero value counts: offerVideo sets 1 when there is no output and 3 when there is
		// one, and removeVideo resets it to 0.
		return videoState != 0;
	}

	@Override
	public long getActiveTimestamp() {
		return activeSince;
	}

	@Override
	public boolean isIncoming() {
		return this.isIncoming;
	}

	@Override
	public int getVideoMediaType() {
		return this.videoState;
	}

	@Override
	public void addListener(MMtelSessionListener listener) {
		// Duplicates are detected with equals and ignored.
		if (listeners.contains(listener) == false)
			listeners.add(listener);

	}

	@Override
	public boolean isMuteEnabled() {
		return onMute;
	}

	private boolean onHold = false;

	public boolean isOnHold() {
		return onHold;
	}

	@Override
	public void offerVideo(VideoInHandle videoIn, VideoOut2 videoOut) {
		if (videoOut == null) // receive only
			videoState = 1;
		else
			videoState = 3;

		// Acceptance is reported unconditionally after two seconds; videoState was already changed
		// before this thread starts.
		new Thread(new RunnableTask() {

			public void doRun() {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				}

				final MMtelSessionListener list[] = getListeners();
				for (final MMtelSessionListener l : list) {
					l.onVideoAccepted(MMTelSessionStub.this);
				}
			}

		}).start();
	}

	synchronized final MMtelSessionListener[] getListeners() {
		return listeners.toArray(new MMtelSessionListener[listeners.size()]);
	}

	@Override
	public void removeListener(MMtelSessionListener list) {
		listeners.remove(list);
	}

	private boolean onMute = false;

	@Override
	public void setMuteEnabled(boolean enabled) {
		onMute = enabled;
	}

	public void setOnHold(boolean hold) {
		onHold = hold;
	}

	public void accept() {
		new Thread(new RunnableTask() {

			public void doRun() {
				sleepDelay(500);
				// Unlike the trigger cycles, this path neither checks for state 2 nor sets
				// activeSince.
				state = 1;
				fireStateChangedEvent();
			}
		}).start();
	}

	private final String sessionId;

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public String[] getOfferedCodecs(boolean video, String mediaType) {
		// The same single codec is returned whatever the arguments.
		return new String[] { "AMR-WB/" };
	}

	@Override
	public void acceptVideoOffer(VideoInHandle videoIn, VideoOut2 videoOut, boolean as_initiator) {

	}

	@Override
	public void endDTMF() {

	}

	@Override
	public String getAudioCodec(boolean done) {
		return "AMR-WB/";
	}

	@Override
	public int getAudioMediaType() {
		return 0;
	}

	@Override
	public int getCallConnectionType() {
		return 0;
	}

	@Override
	public String getCallForwardedByFromUri() {
		return null;
	}

	@Override
	public int getCallHealth() {
		return 1;
	}

	@Override
	public int getCallPrivacy() {
		return 0;
	}

	@Override
	public String getCallStatistic(String key) {
		return null;
	}

	@Override
	public String getDebugStats() {
		return null;
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public int getEndReason() {
		return 0;
	}

	@Override
	public String getRemoteDisplayName() {
		return null;
	}

	@Override
	public String getSubject() {
		return null;
	}

	@Override
	public String getVideoCodec(boolean done) {
		return null;
	}

	@Override
	public boolean hasBeenActive() {
		return false;
	}

	@Override
	public boolean isCallForwarded() {
		return false;
	}

	@Override
	public boolean isRemoteOnHold() {
		return false;
	}

	@Override
	public void rejectVideoOffer() {

	}

	@Override
	public void setCallForwarded(boolean forwarded) {

	}

	@Override
	public void setCallForwardedByFromUri(String uri) {

	}

	@Override
	public void setVideoOut(VideoOut2 videoOut) {

	}

	@Override
	public void startDTMF(int digit) {

	}
}
