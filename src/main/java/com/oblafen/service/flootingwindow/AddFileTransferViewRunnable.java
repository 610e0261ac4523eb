package com.oblafen.service.flootingwindow;

import com.meldevo.beam.views.FileTransferViewBar;

/**
 * Adds a file transfer bar to the image share bar, on the UI thread.
 */
class AddFileTransferViewRunnable implements Runnable {

	final DialerNativeOverlayController controller;
	final FileTransferViewBar bar;

	AddFileTransferViewRunnable(DialerNativeOverlayController controller, FileTransferViewBar bar) {
		this.controller = controller;
		this.bar = bar;
	}

	@Override
	public void run() {
		this.controller.imageShareBar.addView(this.bar.getView());
	}
}
