/*
 * Callback that the host activity must implement; it is called when the top bar back icon is
 * tapped.
 */
package com.meldevo.beam;

public interface VipContactsListener {
	public void onBackRequested();
}
