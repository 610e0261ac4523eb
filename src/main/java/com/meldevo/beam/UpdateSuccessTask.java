/*
 * Puts IncomingFileTransferActivity into its completed state: it sets state 2, refreshes the views
 * and fills the bar. If the received file's MIME type starts with "image/", it loads a scaled
 * bitmap of the file and shows it as a thumbnail with an opening animation. It then clears the
 * stored user state for the transfer id.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * Update UI when transfer is successfully finished.
 */
class UpdateSuccessTask extends RunnableTask {
	final IncomingFileTransferActivity activity;

	UpdateSuccessTask(IncomingFileTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doRun() {
		// The state is set before refreshUI, the same order IncomingFileTransferErrorTask uses
		// with state 3.
		activity.state = 2;
		activity.refreshUI();
		activity.progressBar.setProgress(100);

		String mimeType = ActivityTracker.getMimeType(activity.transferInfo.getFilePath());
		Log.log("IncomingFileTransferActivity: UpdateSuccessTask: mimeType : ", mimeType);
		// A null MIME type skips the thumbnail, and the user state is still cleared below.
		if (mimeType != null && mimeType.startsWith("image/")) {
			Bitmap bm = ActivityTracker.loadBitmapScaled(activity.transferInfo.getFilePath(), 400, 300);

			Log.log("IncomingFileTransferActivity: UpdateSuccessTask: path : ", activity.transferInfo.getFilePath());
			ImageView thumb = (ImageView) activity.findViewById(R.id.filetransfer_thumb);
			thumb.setImageBitmap(bm);
			thumb.setVisibility(View.VISIBLE);
			thumb.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.camera_snapshot_opening));
		}

		// remove userState
		BeamApp.clearUserState(activity.transferInfo.ftId);

		Log.log("FileTransferActivity: udpdate success done");
    }
}
