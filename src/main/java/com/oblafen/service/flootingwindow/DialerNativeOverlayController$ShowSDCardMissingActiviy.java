/*
 * Shows one informational dialog, in its own dialog-styled activity, saying that storage is
 * missing for file transfer. start can launch it from any context. The OK button and cancel go to
 * separate listeners that receive this activity.
 */
package com.oblafen.service.flootingwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;
import com.technologyservices.cme.R;

public class DialerNativeOverlayController$ShowSDCardMissingActiviy extends
		OblafenActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, DialerNativeOverlayController$ShowSDCardMissingActiviy.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// show sdcard missing dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The cancel listener is set before the dialog is shown, so a back press is handled as
		// soon as the dialog appears.
		builder.setOnCancelListener(new SdCardDialogCancelListener(this));
		builder.setTitle(DialogHelper
				.buildTitleSpannableFromResources(this,
						R.string.dialog_info, 0));
		builder.setMessage(getString(R.string.beamdialog_sdcard_missing_for_ft));
		builder.setPositiveButton(getString(R.string.dialog_ok),
				new SdCardDialogOkListener(this));

		// builder.show creates and shows the dialog in one call. The dialog reference is not kept.
		builder.show();
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}
}
