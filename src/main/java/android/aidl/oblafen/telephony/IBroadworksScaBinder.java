/*
 * Exposes a local BroadworksSca to other processes as an IBroadworksSca binder. Calls are
 * delegated to the wrapped object, with MMtelSession results wrapped in IMMTelSessionBinder. The
 * constructor subscribes a BroadworksScaListenerImpl, so appearance changes reach each remote
 * listener kept in sessionListeners.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.BinderListeners;
import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionBinder;

import java.util.ArrayList;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.BroadworksSca;

public class IBroadworksScaBinder extends IBroadworksSca$Stub {

	/**
	 * Remote listeners; one is added only when BinderListeners.indexOf reports it absent, so
	 * repeated registration of the same listener is ignored.
	 */
	private final ArrayList<IBroadworksScaListener> sessionListeners = new ArrayList<IBroadworksScaListener>(3);

	private final BroadworksSca session;

	public IBroadworksScaBinder(BroadworksSca broadworksSca) {
		session = broadworksSca;
		broadworksSca.addScaListener(new IBroadworksScaBinder$BroadworksScaListenerImpl(this));
	}

	public void addScaListener(IBroadworksScaListener listener) {
		if (BinderListeners.indexOf(sessionListeners, listener) < 0)
			sessionListeners.add(listener);
	}

	public ISharedCallAppearance getCurrentAppearance() {
		return session.getCurrentAppearance();
	}

	public IMMTelSession bargeOrRetrieveCall(String uri, int lineIndex) {
		MMtelSession mmtelSession = session.bargeOrRetrieveCall(uri, lineIndex);
		// A null session from the wrapped object is passed on as null, which the stub sends as a
		// null binder.
		if (mmtelSession != null) {
			return new IMMTelSessionBinder(mmtelSession);
		}
		return null;
	}

	/**
	 * Returns a new array holding the current listeners, so BroadworksScaListenerImpl can call
	 * removeListener while walking it.
	 */
	final synchronized IBroadworksScaListener[] getListeners() {
		return sessionListeners.toArray(new IBroadworksScaListener[sessionListeners.size()]);
	}

	public void removeListener(IBroadworksScaListener listener) {
		// Removes the one match found by BinderListeners.indexOf; a listener not present is
		// ignored.
		int index = BinderListeners.indexOf(sessionListeners, listener);
		if (index >= 0)
			sessionListeners.remove(index);
	}

	public int getScaLineIndex(String uri) {
		return session.getScaLineIndex(uri);
	}
}
