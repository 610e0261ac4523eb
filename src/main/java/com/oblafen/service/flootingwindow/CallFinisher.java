/*
 * Single-method callback that call-screen code invokes to end a call window.
 */
package com.oblafen.service.flootingwindow;

public interface CallFinisher {

	public void finish();
	
}
