/*
 * Single-method callback that runs once a call has ended.
 */
package com.meldevo.beam;

public interface CallEndCallback {
	public void onCallEnded();
}
