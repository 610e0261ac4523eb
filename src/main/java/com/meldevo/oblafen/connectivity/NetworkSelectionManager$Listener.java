/*
 * Callback that NetworkSelectionManager calls to have network access refreshed.
 */
package com.meldevo.oblafen.connectivity;

public interface NetworkSelectionManager$Listener {
	public void refreshNetworkAccess();
}
