package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.technologyservices.cme.R;

import oblafen.buddylist.Watcher;

/**
 * Dialog offering to accept or decline the presence invitation of the pending watcher at an index
 * of IncomingPresenceInvitationFragment's list. The choice goes back to the fragment.
 */
public class WatcherActionDialog extends DialogFragment {

	private IncomingPresenceInvitationFragment owner;
	private int watcherIndex;

	public WatcherActionDialog() {
	}

	WatcherActionDialog(IncomingPresenceInvitationFragment owner, int watcherIndex) {
		this.owner = owner;
		this.watcherIndex = watcherIndex;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (owner != null && watcherIndex < owner.pendingWatchers.size()) {
			Watcher watcher = owner.pendingWatchers.get(watcherIndex);
			builder.setTitle(TextUtils.isEmpty(watcher.displayName) ? watcher.uri : watcher.displayName);
		}
		builder.setPositiveButton(getString(R.string.dialog_accept), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (owner != null) {
					owner.acceptInvitation(watcherIndex);
				}
			}
		});
		builder.setNegativeButton(getString(R.string.dialog_decline), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (owner != null) {
					owner.declineInvitation(watcherIndex);
				}
			}
		});
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (owner != null) {
			owner.onDialogCanceled();
		}
	}
}
