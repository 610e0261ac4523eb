package com.oblafen.service.flootingwindow;

/**
 * Refreshes the overlay from the current caps, on the UI thread.
 */
class VideoShareRefreshRunnable implements Runnable {

	final DialerNativeOverlayController controller;
	final boolean forced;

	VideoShareRefreshRunnable(DialerNativeOverlayController controller, boolean forced) {
		this.controller = controller;
		this.forced = forced;
	}

	@Override
	public void run() {
		this.controller.refreshCaps(this.forced);
	}
}
