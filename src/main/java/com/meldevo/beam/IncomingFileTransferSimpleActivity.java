package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.BeamDialog;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.beam.views.ThemeWrapper.WindowType;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.android.views.AvatarWrapper;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.OblafenException;
import oblafen.Uri;
import oblafen.buddylist.Buddy;
import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

/**
 * Dialog-style screen that lets the user accept, decline or relocate one incoming file transfer,
 * identified by the "FT_ID" extra; it also listens for that transfer ending.
 */
public class IncomingFileTransferSimpleActivity extends OblafenActivity implements
		OnClickListener, FileTransferListener {

	// filetransfer details
	private String savePath = null;
	private String displayName;

	private FileTransferInfo transferInfo = null;

	// ui
	private boolean rejected = false;
	private boolean errorShown = false;
	private boolean canHandleType = true;
	private boolean showSizeWarning = false;
	private Contact peerSession;

	private boolean resumed;
	private boolean pendingInit;
	private boolean finishOnStop = true;
	private Uri fileUri;

	private boolean openChatAfter = true;

	/**
	 * Passes only the transfer id, so onCreate looks the transfer up again; a transfer the manager
	 * no longer knows makes the screen finish at once.
	 */
	public static void launch(Context c, FileTransferInfo transferInfo,
			boolean newTask, boolean openChatAfter) {
		Log.log("IncomingFileTransferActivity: sessionId=", transferInfo.ftId,
				", newTask=", newTask);
		Intent wsFiletransfer = new Intent(c,
				IncomingFileTransferSimpleActivity.class);

		wsFiletransfer.putExtra("FT_ID", transferInfo.ftId);
		wsFiletransfer.putExtra("EXTRA_TRAN_TO_CHAT_NEEDED", openChatAfter);

		// With newTask the screen opens in its own task kept out of recents, so several incoming
		// transfers can each show a separate dialog.
		if (newTask) {
			wsFiletransfer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			wsFiletransfer.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			wsFiletransfer.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

			// The pending intent is one-shot, so it can only be sent once.
			PendingIntent contentIntent = PendingIntent.getActivity(c, -1,
					wsFiletransfer, PendingIntent.FLAG_ONE_SHOT);
			ActivityTracker.scheduleAlarm(c, contentIntent);

		} else {
			c.startActivity(wsFiletransfer);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams theWindowLayoutParams = getWindow()
				.getAttributes();
		// Dimming plus the keyguard and screen-on flags let the prompt show and wake the device
		// while it is locked.
		theWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		theWindowLayoutParams.dimAmount = 0.7f;

		theWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		theWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		theWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		theWindowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		getWindow().setAttributes(theWindowLayoutParams);

		setContentView(R.layout.incoming_filetransfer_simple);

		findViewById(R.id.save_location_area).setOnClickListener(this);
		findViewById(R.id.file_transfer_close_icon).setOnClickListener(this);

		Intent i = getIntent();
		String sessionId = i.getStringExtra("FT_ID");
		// A missing extra defaults to true, so the chat opens after accepting unless the caller
		// asked otherwise.
		openChatAfter = i.getBooleanExtra("EXTRA_TRAN_TO_CHAT_NEEDED", true);

		try {
			transferInfo = OblafenController.getInstance().getFileTransferManager()
					.getFileTransferInfo(sessionId);

			// stop immediately if the session is unknown
			if (transferInfo == null) {
				Log.log("IncomingFileTransferActivity: invalid session, finish");
				finish();
				return;
			}

			fileUri = transferInfo.getRemoteUri();

			String fileName = transferInfo.filename;
			if (fileName == null) {
				fileName = getString(R.string.incoming_filetransfer_unknown);
			}
			// Sanitising runs after the unknown-name fallback, so the fallback text goes through
			// the same rules as a real name.
			fileName = UiCommons.sanitizeFileName(fileName);
			String basePath = getOblafenApp().getFtFolderPath();

			// A unique variant of the name, so a default save does not reuse the name of a file
			// already in the download folder.
			displayName = ActivityTracker.getUniqueFileName(basePath, fileName);

			// deferred transfer
			if (transferInfo.state == 8) {
				savePath = basePath + fileName;
				Log.debug(
						"IncomingFileTransferActivity: FT is deferred, use saveAs=",
						savePath, " ftSession.filepath =",
						transferInfo.filepath);
			}

			// get default location if not set
			if (savePath == null) {
				savePath = basePath + displayName;
			}

			((TextView) findViewById(R.id.file_path)).setText(basePath);

			String mimeType = ActivityTracker.getMimeTypeFromPath(savePath);
			canHandleType = UiCommons.canOpenMimeType(this, mimeType);
			// Blocked-type and disk-space checks are deferred to the first onStart, after the
			// views exist and the listener is registered.
			pendingInit = true;
			Log.log("IncomingFileTransferActivity: saveAs=", savePath,
					", mimeType=", mimeType, ", canHandle=", canHandleType,
					" iscomplete: ", transferInfo.isFinished(), " state : ",
					transferInfo.state);
			populateViews();
			// A transfer already complete on open either closes quietly on state 4 or shows its
			// error in place of the buttons.
			if (transferInfo.isFinished()) {
				if (transferInfo.state == 4) {
					finish();
				} else {
					handleError(transferInfo.errorCode, null);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			ActivityTracker.showToastMessage(getContext(), getString(
					R.string.incoming_filetransfer_error_desc), true, false);
		}
	}

	/**
	 * Shows the warning line when the type cannot be opened, the size is near the limit, or both;
	 * with both, the two messages are joined by "..." and a line break.
	 */
	private void showUnsupportedArea(long filesize) {
		if (!canHandleType || showSizeWarning) {
			findViewById(R.id.upsupported_type_area)
					.setVisibility(View.VISIBLE);
			TextView unsupportedArea = (TextView) findViewById(R.id.upsupported_type_text);
			unsupportedArea.setVisibility(View.VISIBLE);

			StringBuilder message = new StringBuilder();
			if (!canHandleType) {
				message.append(getResources()
						.getString(
								R.string.incoming_filetransfer_simple_unsupported_type));
			}
			if (showSizeWarning) {
				if (message.length() > 0) {
					message.append("...");
					message.append("\n");
				}
				// Line breaks are removed from the size message so it fits the single warning
				// line.
				String specificMsg = BeamDialog.getReceiveAddChargesMessage(filesize).replaceAll(
						"\n", "");
				message.append(specificMsg);
			}

			unsupportedArea.setText(message.toString());
		} else {
			findViewById(R.id.upsupported_type_area)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the sender row, type icon, name and size, then runs the size checks; the listener and
	 * size fields must already be set, because the size check can reject the transfer.
	 */
	public void populateViews() {
		peerSession = ContactHelper.getContactByAndroidUri(getContentResolver(),
				fileUri);
		Buddy buddy = ContactHelper.getBuddy(peerSession);
		// This screen, not the current activity: populateViews runs from onCreate, before this
		// screen is current, so the current one is the chat that opened it.
		UiCommons.refreshContactRow(this,
				findViewById(R.id.sender_contact_area), buddy, peerSession, false);

		ImageView icon = ((ImageView) findViewById(R.id.ft_type_icon));
		TextView ftType = ((TextView) findViewById(R.id.ft_type_desc));
		TextView ftName = ((TextView) findViewById(R.id.ft_name_desc));
		TextView sizeText = (TextView) findViewById(R.id.ft_size_text);

		ThemeWrapper.applyFont(getContext(), ftType);
		ThemeWrapper.applyFont(getContext(), ftName);
		ThemeWrapper.applyFont(getContext(), sizeText);

		ThemeWrapper.applyTextColor(getContext(), ftType);
		ThemeWrapper.applyTextColor(getContext(), ftName);
		ThemeWrapper.applyTextColor(getContext(), sizeText);

		findViewById(R.id.incoming_pending_ft_download_btn).setOnClickListener(
				this);
		findViewById(R.id.incoming_pending_ft_download_decline_btn)
				.setOnClickListener(this);

		String name = transferInfo.getFilename();
		sizeText.setText((UiCommons.formatFileSize(transferInfo.getFileSize())));

		Log.log("IncomingFileTransferActivity: filename = " + name);

		if (name == null) {
			ftType.setText(getString(R.string.incoming_filetransfer_simple_unknown_type));
			ftName.setText(getString(R.string.incoming_filetransfer_simple_unknown_file));
			icon.setImageResource(R.drawable.chat_other);
		} else {
			ftName.setText(displayName);
			String extension = ActivityTracker.getExtension(name);

			HistoryEntry entry = HistoryHandler.getEntryByTypeAndMsgId(getContentResolver(),
					HistoryEntry.TYPE_8, transferInfo.ftId, OblafenController.getInstance().getLocalUserUri());

			String r = null;
			// Without a matching file-transfer history entry the screen closes, because the avatar
			// lookup below needs that entry.
			if (entry == null || entry.type != HistoryEntry.TYPE_8) {
				Log.log("IncomingFileTransferActivity: initUI couldnt load historyentry");
				finish();
				return;
			}

			if (extension != null) {
				r = ActivityTracker.getMimeTypeFromExtension(extension);
			}

			Log.log("IncomingFileTransferActivity: mimeType = " + r
					+ " mimeType = " + transferInfo.getMimeType());

			if (r != null && "text/x-vcard".equalsIgnoreCase(r)) {
				ftType.setText(getString(R.string.notification_file_transfer_vcard_share));
				icon.setImageResource(R.drawable.chat_contact);

			} else {

				AvatarWrapper avatar = UiCommons.buildFileTransferAvatar(this, entry, 128,
						128);

				if (r != null && r.startsWith("image/")) {
					ftType.setText(getString(R.string.incoming_filetransfer_simple_ft_type_photo));
					icon.setImageResource(R.drawable.chat_photo_select);

				} else if (r != null && r.startsWith("video/")) {
					ftType.setText(getString(R.string.incoming_filetransfer_simple_ft_type_video));
					icon.setImageResource(R.drawable.chat_sendvideo);

				} else if (r != null && r.startsWith("audio/")) {
					ftType.setText(getString(R.string.incoming_filetransfer_simple_ft_type_audio));
					icon.setImageResource(R.drawable.share_music);

				} else {
					ftType.setText(getString(R.string.incoming_filetransfer_simple_ft_type_file));
					icon.setImageResource(R.drawable.chat_other);
				}

				// 5: resource icon, 4: bitmap
				if (avatar.type == 5) {
					icon.setImageResource(avatar.defaultResId);
				} else if (avatar.type == 4) {
					icon.setImageBitmap(avatar.bitmap);
				}
			}
		}

		// The size check runs before the warning area is drawn, because it may set
		// showSizeWarning.
		handleFileSize(transferInfo.getFileSize());
		showUnsupportedArea(transferInfo.getFileSize());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.log(
				"IncomingFileTransferSimpleActivity: onActivityResult : result code: ",
				resultCode, " request code: ", requestCode);
		// 93478 is the request code passed to FileBrowserActivity.start in onClick.
		if (resultCode == RESULT_OK && requestCode == 93478) {
			Log.log("IncomingFileTransferSimpleActivity: onActivityResult :1");

			String path = data
					.getStringExtra("EXTRA_PICK_FILE_ABS_PATH");

			if (path != null && path.length() > 0) {
				Log.log(
						"IncomingFileTransferSimpleActivity: onActivityResult new path :",
						path);
				((TextView) findViewById(R.id.file_path)).setText(path);

				String fileName = transferInfo.filename;
				if (fileName == null) {
					fileName = getString(R.string.incoming_filetransfer_unknown);
				}
				// The unique name is worked out for the chosen folder, so choosing a folder can
				// change the shown name too.
				displayName = ActivityTracker.getUniqueFileName(path, fileName);
				displayName = UiCommons.sanitizeFileName(displayName);

				savePath = path + "//" + displayName;
			}
		}
	}

	/**
	 * Validate file size
	 */
	private void handleFileSize(long fileSize) {
		boolean isImage = transferInfo.isImageShare();
		int fileSizeState = UiCommons.checkFileSize(fileSize, isImage);
		Log.log("IncomingFileTransferActivity: handleFileSize: fileSizeStatus =",
				fileSizeState);

		long maxSize = isImage ? OblafenController.getInstance()
				.getMaxImageShareSize() : OblafenController.getInstance()
				.getMaxFileTransferSize();

		switch (fileSizeState) {
		case 0:
			break;

		// size warning
		case 1:
			this.showSizeWarning = true;

			break;

		// file too large
		case 2:
			if (transferInfo != null)
				try {
					// lets the catch below compile
					if (false) {
						throw (OblafenException) null;
					}
					// rejected is set before the reject call, so the completion callback from that
					// reject is ignored in onFileTransferComplete.
					this.rejected = true;
					OblafenController.getInstance().getFileTransferManager()
							.rejectIncoming(transferInfo.ftId);
				} catch (OblafenException e) {
					e.printStackTrace();
				}

			// peerSession must already be set by populateViews, since its name is read here.
			String warningMsg = BeamDialog.getReceiveFileTooLargeMessage(peerSession.displayName,
					maxSize);

			handleError(0, warningMsg);

			break;

		// not enough free space
		case 4:
			if (transferInfo != null)
				try {
					// lets the catch below compile
					if (false) {
						throw (OblafenException) null;
					}
					this.rejected = true;
					OblafenController.getInstance().getFileTransferManager()
							.rejectIncoming(transferInfo.ftId);
				} catch (OblafenException e) {
					e.printStackTrace();
				}
			handleError(
					0,
					BeamDialog.getReceiveBrokenFileMessage(peerSession.displayName));

			break;

		default:
			throw new IllegalArgumentException(
					getString(R.string.incoming_filetransfer_simple_unexpected_size));
		}

		Log.log("IncomingFileTransfer: handleFileSize finished: staut code",
				fileSizeState);
	}

	private void showSessionError() {
		Log.log("IncomingFileTransfer: showNoSessionAlert: error occured");
		AlertDialog.Builder errorAlert = new AlertDialog.Builder(this);
		errorAlert.setTitle(DialogHelper.buildTitleSpannableFromResources(this,
				R.string.dialog_error, 0));
		errorAlert
				.setMessage(getString(R.string.incoming_filetransfer_session_failed));
		errorAlert
				.setPositiveButton(
						getString(R.string.dialog_ok),
						new IncomingFileTransferSimpleCancelListener(
								IncomingFileTransferSimpleActivity.this));

		AlertDialog dialog = errorAlert.create();
		dialog.show();
	}

	/**
	 * With force false, the listener is removed before finishing and the chat may be opened; with
	 * force true, only the accept and finish happen.
	 */
	private void acceptFile(boolean force) {
		if (transferInfo == null) {
			showSessionError();
		} else {
			try {
				// lets the catch below compile
				if (false) {
					throw (OblafenException) null;
				}
				Log.log(
						"IncomingFileTransferSimpleActivity : acceptFile save path: ",
						savePath);
				OblafenController.getInstance().getFileTransferManager()
						.acceptIncoming(transferInfo.ftId, savePath);

			} catch (OblafenException e) {
				e.printStackTrace();
			}

			// A non-empty contribution id means the transfer came from a group chat, so that group
			// chat opens instead of the one-to-one chat.
			if (!force) {
				String contribId = HistoryHandler
						.getContribIdForMsg(getContentResolver(), transferInfo.ftId);
				OblafenController.getInstance().getFileTransferManager()
						.removeListener(this);
				if (openChatAfter) {
					if (contribId == null || contribId.length() < 1) {
						ChatActivity.showChat(this, fileUri);
					} else {
						ChatActivity.startGroupChat(this,
								(ArrayList<Uri>) null, contribId);
					}
				}
			}

			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		finishOnStop = true;
		OblafenController.getInstance().getFileTransferManager().addListener(this);

		// Runs once per screen, so returning from the folder picker does not repeat the checks.
		if (pendingInit && transferInfo != null) {
			pendingInit = false;

			cancelIfBlocked();

			try {
				OblafenController.getInstance().getFileTransferManager().checkDiskSpace(transferInfo.ftId, savePath);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void cancelIfBlocked() {

		// Goes by the extension of the save path, so renaming in the picker is checked only on the
		// first start.
		// isFileTypeAllowed answers "blocked", as its other callers read it.
		boolean isBlocked = UiCommons.isFileTypeAllowed(savePath);
		Log.log("IncomingFileTransferActivity: isFileTypeBlocked=", isBlocked);

		// cancel if blocked
		if (isBlocked) {

			try {
				OblafenController.getInstance().getFileTransferManager()
						.removeListener(this);
				OblafenController.getInstance().getFileTransferManager().cancel(transferInfo.ftId);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Code 101 is mapped in handleError to the blocked-type message; the listener is
			// already removed, so only this direct call reaches the UI.
			onFileTransferComplete(transferInfo.ftId, false,
					101);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (transferInfo != null) {

			if (!resumed) {
				resumed = true;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		OblafenController.getInstance().getFileTransferManager().removeListener(this);

		// Leaving the screen for any reason other than the folder picker closes it; onStart turns
		// this back on each time.
		if (finishOnStop && !isFinishing()) {
			Log.log("IncomingFileTransferActivity: onStop: finish");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		final int vid = v.getId();

		if (vid == R.id.incoming_pending_ft_download_btn) {
			acceptFile(false);

		} else if (vid == R.id.incoming_pending_ft_download_decline_btn) {
			// Once an error is shown, the decline button only closes the screen, because the
			// transfer is already over.
			if (errorShown) {
				errorShown = false;
				finish();
			} else {
				declineFile();
			}

		} else if (vid == R.id.save_location_area) {
			// Keeps the screen alive while the folder picker covers it.
			finishOnStop = false;
			FileBrowserActivity.start(this, 93478, 1);

		} else if (vid == R.id.file_transfer_close_icon) {
			finish();
		}
	}

	private void declineFile() {
		if (transferInfo == null) {
			showSessionError();
		} else {

			rejected = true;
			try {
				// lets the catch below compile
				if (false) {
					throw (OblafenException) null;
				}
				OblafenController.getInstance().getFileTransferManager().rejectIncoming(transferInfo.ftId);
			} catch (OblafenException e) {
				e.printStackTrace();
			}
			finish();
			overridePendingTransition(R.anim.activity_stand_still,
					R.anim.activity_slide_down);

		}
	}

	/**
	 * Swaps the buttons for an error text and stops further edits to the save location; a forced
	 * message takes the place of the code-based text.
	 */
	final void handleError(int errorCode, String forceMessage) {
		Log.log("IncomingFileTransferActivity: handleError: errorId =",
				errorCode, " forceMsg =", forceMessage);

		findViewById(R.id.accept_decline_area).setVisibility(View.INVISIBLE);
		findViewById(R.id.error_msg_area).setVisibility(View.VISIBLE);

		TextView errorMsg = (TextView) findViewById(R.id.error_msg);

		String msg = forceMessage;
		if (msg == null) {

			if (errorCode == 1
					|| errorCode == 1) {
				msg = getString(R.string.incoming_filetransfer_cancelled_desc);
			} else if (errorCode == 3) {
				msg = getString(R.string.incoming_filetransfer_rejected_desc);
			} else if (errorCode == 100) {
				msg = getString(R.string.incoming_filetransfer_no_space_desc);
			} else if (errorCode == 101) {
				msg = getString(R.string.incoming_filetransfer_mime_type_blacklisted);
			} else {
				Log.log(
						"IncomingFileTransferSimpleActivity: handleError: error: ",
						errorCode);
				msg = getString(R.string.incoming_filetransfer_error_desc);
			}
		}

		errorMsg.setText(msg);

		TextView decline = (TextView) findViewById(R.id.ft_decline_btn);
		decline.setText(getString(R.string.incoming_filetransfer_cancel_btn));

		// The location and close listeners are removed so that only the relabelled decline button
		// can close the screen.
		findViewById(R.id.save_location_area).setEnabled(false);
		findViewById(R.id.save_location_area).setOnClickListener(null);
		findViewById(R.id.file_transfer_close_icon).setOnClickListener(null);

		errorShown = true;
	}

	@Override
	public void onIncomingFileTransfer(String sessionId) {
	}

	@Override
	public void onFileTransferStateChanged(String sessionId) {
	}

	@Override
	public void onFileTransferComplete(String sessionId, boolean isSuccess,
			final int errorCode) {
		Log.log(
				"IncomingFileTrasnferSimpleActivity: onFileTransferTerminated, errorId",
				errorCode, " isSucces", isSuccess);
		// After this screen's own reject, the end event is expected and no error is shown.
		if (rejected) {
			return;
		}

		if (transferInfo == null || !transferInfo.ftId.equals(sessionId)) {
			return;
		}

		// The callback may come off the main thread, so the work is posted to the UI handler.
		uiHandler.post(new IncomingFileTransferSimpleRetryTask(this, errorCode));
	}

	@Override
	public void onFileTransferProgress(String sessionId, double progress) {
	}

	@Override
	public void onFileTransferFailed(String sessionId) {
	}

	@Override
	public void onLocationPullReceived(String sessionId, String remoteUri) {
	}

	@Override
	public void onLocationShareReceived(LocationShareInfo locationShareInfo) {
	}

	@Override
	public WindowType getWindowType() {
		return WindowType.DIALOG;
	}

	/**
	 * A touch outside the dialog window closes the screen, but the event is still passed on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);
		if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
			// tapped outside
			finish();
		}
		return super.dispatchTouchEvent(ev);
	}
}
