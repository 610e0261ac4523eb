/*
 * Keeps the list of live whiteboard sessions and tells registered listeners about incoming ones.
 * Outgoing sessions are created by native code in createSession and then added to the shared list.
 * Incoming sessions arrive through the private onIncomingWhiteboardingSession callback, which adds
 * each one and then notifies every listener. A session leaves the list through
 * onSessionTerminated, and terminate empties the list. Each method that reads or changes the two
 * lists is synchronized on the instance, so these methods never run at the same time.
 */
package com.meldevo.oblafen.whiteboard;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import java.util.ArrayList;

import oblafen.whiteboard.WhiteboardService;
import oblafen.whiteboard.WhiteboardServiceListener;
import oblafen.whiteboard.WhiteboardSession;

public class WhiteboardServiceImpl extends InternalService implements
		WhiteboardService {

	private final ArrayList<WhiteboardServiceListener> listeners = new ArrayList<WhiteboardServiceListener>(3);
	private final ArrayList<WhiteboardSession> existingSessions = new ArrayList<WhiteboardSession>(3);
	private long peer;

	public WhiteboardServiceImpl(OblafenClientImpl oblafenService) {
		super(oblafenService);
		nativeInit(oblafenService);
		Log.logToSinks("WhiteboardServiceImpl: <init>");
	}
	
	@Override
	public void onProvisioned() {
	}

	@Override
	public void onSignIn() {
	}

	@Override
	public synchronized void terminate() {
		listeners.clear();
		existingSessions.clear();
	}

	@Override
	public void onSignOut() {
	}

	@Override
	public String getName() {
		return "whiteboard";
	}

	@Override
	public synchronized WhiteboardSession createSession(String to) {
		// The session is added before it is returned. getSession can find only sessions made here
		// or received through onIncomingWhiteboardingSession.
		WhiteboardSession session = nativeCreateSession(to);
		existingSessions.add(session);
		return session;
	}
	
	@Override
	public synchronized WhiteboardSession getSession(String sessionId) {
		// A null id returns null without searching. Otherwise the lookup scans the list in order
		// and compares ids with equals, so if two sessions share an id the first one added wins.
		if (sessionId != null) {
			for (WhiteboardSession session : existingSessions) {
				if (sessionId.equals(session.getSessionId())) {
					return session;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Called by WhiteboardSessionImpl when its state becomes 3. Removal uses the session's equals,
	 * and a session that is not in the list leaves the list unchanged.
	 */
	synchronized void onSessionTerminated(WhiteboardSession session) {
		this.existingSessions.remove(session);
	}
	
	@Override
	public synchronized void addListener(WhiteboardServiceListener listener) {
		// Duplicates are skipped, so a listener added twice is still notified only once per
		// incoming session.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(WhiteboardServiceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns a snapshot, so a listener may call addListener or removeListener while being
	 * notified without disturbing the loop over the array.
	 */
	private synchronized WhiteboardServiceListener[] getListeners() {
		return listeners.toArray(new WhiteboardServiceListener[listeners.size()]);
	}

	private synchronized void onIncomingWhiteboardingSession(WhiteboardSession session) {
		try {
			this.existingSessions.add(session);
			Log.logToSinks("WhiteboardServiceImpl: onIncomingWhiteboardingSession: from: ", session.getRemoteUri());
			// Notify listeners
			WhiteboardServiceListener[] notifiees = getListeners();
			for (WhiteboardServiceListener notifiee : notifiees) {
				// Each listener's exception is caught separately, so one failing listener does not
				// stop the others. The outer catch logs anything thrown before the loop, for
				// example by getRemoteUri.
				try {
					notifiee.onWhiteboardSessionReceived(session);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		} catch (Throwable t) {
			Log.logError(t, "WhiteboardServiceImpl: exception in onIncomingWhiteboardingSession");
		}
	}
	
	private native void nativeInit(OblafenClientImpl oblafenService);
	private native WhiteboardSession nativeCreateSession(String to);
}
