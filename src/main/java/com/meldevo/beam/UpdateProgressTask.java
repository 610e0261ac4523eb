/*
 * Refreshes IncomingFileTransferActivity's progress display from the file transfer service. It
 * replaces the activity's transferInfo with a fresh copy for the same transfer id, stores the
 * percentage in lastPercent, and shows it on the bar and the text. At exactly 100, the right
 * boundary image switches to its filled form. Any exception is logged, and the display keeps its
 * last values.
 */
package com.meldevo.beam;

import android.widget.ImageView;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

/**
 * Update transfer progress.
 */
class UpdateProgressTask extends RunnableTask {
	final IncomingFileTransferActivity activity;

	UpdateProgressTask(IncomingFileTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doRun() {
		Log.log("IncomingFileTransferActivity: UpdateProgressTask!");
		// Call back for updating progress
		try {
			activity.transferInfo = activity.fileTransferService.getFileTransferInfo(activity.transferInfo.ftId);

			// If the percent is fractional, the int cast truncates it, so 99.9 shows as 99 and the
			// filled end appears only at a full 100.
			activity.lastPercent = (int) activity.transferInfo.getProgressPercent();
			Log.log("IncomingFileTransferActivity: current progress: currentProgressValue=", activity.lastPercent);
			activity.progressBar.setProgress(activity.lastPercent);
			activity.percentText.setText(activity.lastPercent + "%");

			// when complete, show the filled image at the right end
			if (activity.lastPercent == 100) {
				ImageView imageView = (ImageView) activity.findViewById(R.id.progress_right_boundary);
				imageView.setImageResource(R.drawable.file_transfer_progress_right_on);
			}

		} catch (Exception e) {
			Log.log("IncomingFileTransfer: UpdateProgressTask: exception");
			e.printStackTrace();
		}
	}
}
