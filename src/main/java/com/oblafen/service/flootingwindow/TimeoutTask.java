package com.oblafen.service.flootingwindow;

import java.util.TimerTask;

/**
 * Fires when the call's discovery time is over: the overlay refreshes its caps on the UI thread
 * and, with nothing shared, goes idle.
 */
class TimeoutTask extends TimerTask {

	final DialerNativeOverlayController controller;

	TimeoutTask(DialerNativeOverlayController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		// Errors are caught so a failed post does not end the timer thread.
		try {
			this.controller.rootView.post(new VideoShareRefreshRunnable(this.controller, false));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
