/*
 * Callback with one no-argument method signalling a network state change.
 */
package com.meldevo.beam.receiver;

public interface NetworkChangeListener {

	public void onStateChanged();
}
