/*
 * Adapts a possibly remote IBroadworksSca to the local BroadworksSca interface. The constructor
 * registers one binder listener with the service, and that listener fans changes out to the
 * ScaListener objects added here. A RemoteException from any call is logged and rethrown as an
 * unchecked RuntimeException, so callers of BroadworksSca need not handle it.
 */
package android.aidl.oblafen.telephony;

import android.aidl.oblafen.mmtel.IMMTelSession;
import android.aidl.oblafen.mmtel.IMMTelSessionImpl;
import android.os.RemoteException;

import java.util.ArrayList;

import oblafen.mmtel.MMtelSession;
import oblafen.telephony.BroadworksSca;
import oblafen.telephony.ScaListener;

public class IBroadworksScaImpl implements BroadworksSca {

	/**
	 * Local listeners; addScaListener skips one already present, as judged by contains.
	 */
	private final ArrayList<ScaListener> listeners = new ArrayList<ScaListener>(4);

	private final IBroadworksSca iSession;

	public IBroadworksScaImpl(IBroadworksSca iSession) {
		this.iSession = iSession;
		try {
			// Only one binder listener is registered per instance; local listeners added later
			// need no further remote call, because this one forwards to all of them.
			IBroadworksScaListener remoteListener = new IBroadworksScaImpl$BroadworksScaListenerImpl(this);
			iSession.addScaListener(remoteListener);
		} catch (RemoteException e) {
			e.printStackTrace();
			// Construction fails outright if the service cannot be reached, so no instance exists
			// without its remote registration.
			throw new RuntimeException("remote exception");
		}
	}

	final synchronized ScaListener[] getListenersArray() {
		// Passing a zero-length array lets toArray allocate one of the right size.
		return this.listeners.toArray(new ScaListener[0]);
	}

	public void removeListener(ScaListener listener) {
		// Only the local list changes; the remote registration made in the constructor stays in
		// place.
		listeners.remove(listener);
	}

	public MMtelSession bargeOrRetrieveCall(String uri, int lineIndex) {
		try {
			IMMTelSession session = iSession.bargeOrRetrieveCall(uri, lineIndex);
			// A remote session is wrapped so callers get an MMtelSession; null stays null.
			if (session != null)
				return new IMMTelSessionImpl(session);
			return null;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException("remote exception");
		}
	}

	public void addScaListener(ScaListener listener) {
		if (!this.listeners.contains(listener))
			this.listeners.add(listener);
	}

	public ISharedCallAppearance getCurrentAppearance() {
		try {
			return iSession.getCurrentAppearance();
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public int getScaLineIndex(String uri) {
		try {
			return iSession.getScaLineIndex(uri);
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
}
