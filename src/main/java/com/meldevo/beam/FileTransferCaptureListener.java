/*
 * Handles a choice from the capture popup menu that FileTransferOptionsFragment opens: item id 0
 * captures a photo, 1 a video, and each is followed by registering the fragment with its host.
 */
package com.meldevo.beam;

import android.view.MenuItem;

import com.meldevo.beam.dialog.MenuCallback;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.portal.controllers.RecordingUnavailableException;

class FileTransferCaptureListener implements MenuCallback {
    final FileTransferOptionsFragment fragment;

	FileTransferCaptureListener(FileTransferOptionsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
    public void onMenuItemSelected(MenuItem item) {
		try {
			if (item.getItemId() == 0)
			{
				fragment.takePhoto();
				fragment.registerWithHost();
			} else if (item.getItemId() == 1) {
				fragment.takeVideo();
				fragment.registerWithHost();
			}
		} catch (RecordingUnavailableException e) {
			// Only recording-unavailable failures get a dialog; other exceptions are printed, and
			// other ids do nothing.
			BeamDialog.showRecordingUnavailable(fragment.activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
