/*
 * Receives appearance changes from the remote service as an IBroadworksScaListener binder and
 * passes each one to every local ScaListener held by the owning IBroadworksScaImpl. It walks an
 * array taken from getListenersArray at the start of the call.
 */
package android.aidl.oblafen.telephony;

import oblafen.telephony.ScaListener;

class IBroadworksScaImpl$BroadworksScaListenerImpl extends IBroadworksScaListener$Stub {
	final IBroadworksScaImpl owner;

	IBroadworksScaImpl$BroadworksScaListenerImpl(IBroadworksScaImpl impl) {
		this.owner = impl;
	}

	public void onScaChanged(ISharedCallAppearance appearance) {
		ScaListener[] listeners = this.owner.getListenersArray();
		int i = listeners.length;
		for (int j = 0;; j++) {
			if (j >= i) {
				return;
			}
			ScaListener listener = listeners[j];
			listener.onScaChanged(appearance);
		}
	}
}
