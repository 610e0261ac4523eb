/*
 * Runs on the UI thread after a share attempt. On failure it shows a non-cancelable error dialog
 * with an OK button. Whether or not the share succeeded, it then closes the progress dialog,
 * clears the fragment's reference to it and dismisses the VIP dialog.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ShareResultTask extends RunnableTask
{
	final VipDialogFragment owner;
	final boolean           success;
	final Activity          activity;

	ShareResultTask( VipDialogFragment owner, boolean success, Activity activity )
	{
		this.owner    = owner;
		this.success  = success;
		this.activity = activity;
	}

	@Override public void doRun()
	{
		if ( !success )
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( activity );
			builder.setTitle( DialogHelper.buildTitleSpannableFromResources( activity, R.string.dialog_error, 0 ) );
			builder.setMessage( owner.getString( R.string.share_presence_popup_share_remove_error ) );
			builder.setCancelable( false );
			builder.setPositiveButton( owner.getString( R.string.dialog_ok ), new ShareErrorDismissListener( this ) );
			builder.show();
		}
		// Relies on progressDialog having been set by sharePresence before the share was
		// scheduled.
		owner.progressDialog.dismiss();
		owner.progressDialog = null;
		owner.dismiss();
	}
}
