/*
 * Asks the user, in a dialog-styled activity, to pick an image source for sharing with the remote
 * party. The picker is a two-item list, and start puts the remote URI into the intent. The chosen
 * index goes to ImageShareSourceClickListener together with that URI, and cancelling goes to
 * ImageShareDialogCancelListener.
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

public class DialerNativeOverlayController$ShowSendImageShareActiviy extends
		OblafenActivity {

	public static void start(Context context, String remoteUri) {
		Intent intent = new Intent(context, DialerNativeOverlayController$ShowSendImageShareActiviy.class);
		intent.putExtra("EXTRA_REMOTE_URI", remoteUri);

		// show this dialog in the foreground (else calling context will do this
		// job)
		// thus the context is only needed for starting the intent
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// Unlike the other overlay dialog starters, this one also adds CLEAR_TOP.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is null when the activity was started without start. It is passed on to the
		// listener without a check.
		String remoteUri = getIntent().getStringExtra("EXTRA_REMOTE_URI");

		// show dialog for source selection
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(DialogHelper
				.buildTitleSpannableFromResources(this,
						R.string.beamdialog_imageshare_title, 0));
		// "Camera", "Gallery"
		CharSequence[] items = new CharSequence[] {
				getString(R.string.beamdialog_imageshare_camera),
				getString(R.string.beamdialog_imageshare_gallery), };

		builder.setOnCancelListener(new ImageShareDialogCancelListener(this));
		// Items keep their array order, so the listener sees index 0 for the camera entry and 1
		// for the gallery entry.
		builder.setItems(items, new ImageShareSourceClickListener(this, remoteUri));
		builder.create().show();
	}

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.DIALOG;
	}
}
