/*
 * Shows one file transfer as an inflated bar and switches its parts as the controller reports each
 * state. The constructor inflates the layout, looks up every child view once, routes cancel-button
 * clicks back to this object and fills in the file name and size. The controller then calls the
 * show methods and updateProgress as the transfer moves on. Pending and in-progress states show
 * only a status line, and accepted shows the progress area. Failed, completed and cancel-click
 * cases open a dialog through ActivityTracker or, when it has no current activity, through the
 * overlay dialog class.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblafen.service.flootingwindow.DialerNativeOverlayController$InCallDialogActivity;
import com.meldevo.beam.UiCommons;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import oblafen.ft2.FileTransferInfo;

public class FileTransferViewBar implements View.OnClickListener, FileTransferController.FileTransferView {
	
	private final Context context;
	private final FileTransferController controller;
	private final String transferId;
	private final View rootView;
	private final TextView fileSizeText;
	private final TextView fileNameText;
	private final TextView pendingText;
	private final View activeArea;
	private final TextView percentageText;
	private final TextView statusText;
	private final ProgressBar progressBar;
	private final View separator1;
	private final View separator2;
	private final ImageButton cancelButton;
	
	/**
	 * autoOpen and the preview size are read only in showCompleted, so their setters take effect
	 * only if they run before an incoming transfer completes; the preview size defaults to 300 by
	 * 300.
	 */
	private boolean autoOpen = true;
	private int previewWidth = 300;
	private int previewHeight = 300;

	public FileTransferViewBar(Context context, FileTransferController controller, FileTransferInfo ftInfo) {
		this.context = context;
		this.transferId = ftInfo.ftId;
		this.controller = controller;
		// Inflated with a null parent, so the root's layout params are not resolved here; the
		// caller attaches the view that getView returns.
		this.rootView = LayoutInflater.from(this.context).inflate(R.layout.filetransfer_bar, null);
		this.fileSizeText = (TextView) rootView.findViewById(R.id.filetransfer_bar_filesize);
		this.fileNameText = (TextView) rootView.findViewById(R.id.filetransfer_bar_filename);
		this.pendingText = (TextView) rootView.findViewById(R.id.filetransfer_bar_pending_area);
		this.activeArea = rootView.findViewById(R.id.filetransfer_bar_active_area);
		this.percentageText = (TextView) rootView.findViewById(R.id.filetransfer_bar_sending_percentage_text);
		this.statusText = (TextView) rootView.findViewById(R.id.filetransfer_bar_sending_text);
		this.progressBar = (ProgressBar) rootView.findViewById(R.id.filetransfer_bar_progressbar);
		this.separator1 = rootView.findViewById(R.id.filetransfer_bar_sep1);
		this.separator2 = rootView.findViewById(R.id.filetransfer_bar_sep2);
		this.cancelButton = (ImageButton) rootView.findViewById(R.id.filetransfer_bar_cancel_button);
		this.cancelButton.setOnClickListener(this);
		// Sets the separators and the close icon once, which showFailed later hides and replaces.
		bindInfo(ftInfo);
	}
	
	public void setAutoOpen(boolean autoOpen) {
		this.autoOpen = autoOpen;
	}
	
	public void setPreviewSize(int width, int height) {
		this.previewWidth = width;
		this.previewHeight = height;
	}
	
	@Override
	public View getView() {
		return rootView;
	}

	private void bindInfo(FileTransferInfo ftInfo) {
		fileSizeText.setText(UiCommons.formatFileSize(ftInfo.fileSize));
		fileNameText.setText(ftInfo.filename);
		separator1.setVisibility(View.VISIBLE);
		separator2.setVisibility(View.VISIBLE);
		cancelButton.setImageResource(R.drawable.icon_close);
	}
	
	@Override
	public void showPending(FileTransferInfo ftInfo) {
		activeArea.setVisibility(View.GONE);
		pendingText.setVisibility(View.VISIBLE);
		pendingText.setText(context.getString(R.string.chat_txtview_queued));
	}
	
	@Override
	public void showInProgress(FileTransferInfo ftInfo) {
		// Same layout as showPending, differing only in the status string shown.
		activeArea.setVisibility(View.GONE);
		pendingText.setVisibility(View.VISIBLE);
		pendingText.setText(context.getString(R.string.chat_txtview_vait_response));
	}
	
	@Override
	public void showAccepted(FileTransferInfo ftInfo) {
		pendingText.setVisibility(View.GONE);
		activeArea.setVisibility(View.VISIBLE);
		if (ftInfo.isOutgoing) {
			statusText.setText(context.getString(R.string.chat_txtview_sending));
		} else {
			statusText.setText(context.getString(R.string.chat_txtview_receiving));
		}
		// Fills the percentage and the bar at once from the current value instead of waiting for
		// the next updateProgress call.
		updateProgress(ftInfo);
	}
	
	@Override
	public void showFailed(FileTransferInfo ftInfo) {
		Log.logToSinks("FileTransferViewBar: updateFileTransferFailed: ftInfo.errorCode=", ftInfo.errorCode);
		pendingText.setVisibility(View.GONE);
		activeArea.setVisibility(View.GONE);
		separator1.setVisibility(View.GONE);
		separator2.setVisibility(View.GONE);
		cancelButton.setImageResource(R.drawable.icon_circle_failed_bg);
		// A zero error code becomes 12 before the lookup, and code 2 raises no dialog; for
		// example, errorCode 0 is looked up as 12 and its message is shown.
		int errorCode = (ftInfo.errorCode == 0 ? 12 : ftInfo.errorCode);
		if (errorCode != 2) {
			String errorMessage = UiCommons.getFileTransferErrorMessage(errorCode);
			// Without a current tracked activity, the message goes through the overlay dialog
			// class instead of ActivityTracker.showMessage; showCompleted and onClick route the
			// same way.
			if (ActivityTracker.getCurrentActivity() == null) {
				DialerNativeOverlayController$InCallDialogActivity.startMessageDialog(context, context.getString(R.string.dialog_info), errorMessage);
			} else {
				ActivityTracker.showMessage(context.getString(R.string.dialog_info), errorMessage);
			}
		}
	}

	@Override
	public void showCompleted(FileTransferInfo ftInfo) {
		// Only incoming transfers react here, and an outgoing completion leaves the bar unchanged.
		// The transfer is removed from the controller before the success dialog opens with the
		// stored preview size and autoOpen flag.
		if (!ftInfo.isOutgoing) {
			controller.removeFileTransfer(transferId);
			if (ActivityTracker.getCurrentActivity() == null) {
				DialerNativeOverlayController$InCallDialogActivity.startImageShareSuccessDialog(context, ftInfo.ftId, ftInfo.filepath, previewWidth, previewHeight, autoOpen);
			} else {
				BeamDialog.showImageShareSuccessDialog(context, ftInfo.ftId, ftInfo.filepath, previewWidth, previewHeight, autoOpen);
			}
		}
	}
	
	/**
	 * Stays -1 until the first updateProgress call, so getProgress reports -1 before the transfer
	 * is accepted.
	 */
	private int progress = -1;
	
	@Override
	public void updateProgress(FileTransferInfo ftInfo) {
		// The percent is truncated to an int; for example, 42.9 becomes 42, shown as "42 %" and
		// set on the bar.
		progress = (int) ftInfo.getProgressPercent();
		percentageText.setText(progress + " %");
		progressBar.setProgress(progress);
	}
	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void onClick(View v) {
		// The cancel button only opens a cancel dialog keyed by transferId and does not stop the
		// transfer here.
		if (v.getId() == R.id.filetransfer_bar_cancel_button) {
			if (ActivityTracker.getCurrentActivity() == null) {
				DialerNativeOverlayController$InCallDialogActivity.startCancelFileDialog(context, transferId);
			} else {
				BeamDialog.showCancelFileTransferDialog(context, transferId);
			}
		}
	}
}
