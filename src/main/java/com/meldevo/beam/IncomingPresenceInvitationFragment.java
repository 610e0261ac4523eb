/*
 * Lists the presence watchers that are waiting for the user's answer and lets the user accept or
 * decline each one through a WatcherActionDialog. When the view is created, it fills
 * pendingWatchers from the buddy list and binds that list to IncomingPresenceAdapter. Declining
 * calls the contact manager directly and removes the row. Accepting shows a cancellable progress
 * dialog and schedules PresenceAcceptTask, whose result task later removes the row on the UI
 * thread. When the list becomes empty, or the user closes the screen or cancels the progress
 * dialog, the host's IncomingPresenceListener.close() is called.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldevo.portal.android.OblafenFragmentActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.Contact;
import com.meldevo.portal.controllers.ContactHelper;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.util.ArrayList;

import oblafen.buddylist.BuddyListManager;
import oblafen.buddylist.Watcher;

/**
 * Fragment that displays a list of contacts who are inviting the user to Presence.
 * Allows the user to accept or decline each invitation.
 */
public class IncomingPresenceInvitationFragment extends Fragment
                           implements DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener, WatcherActionListener {

	private WatcherActionDialog actionDialog; // the dialog used to choose an action for an item in the list

	/**
	 * Shared with the adapter and with PresenceAcceptTask, which both index into it by row
	 * position; positions shift down after each removal.
	 */
	final ArrayList<Watcher> pendingWatchers = new ArrayList<Watcher>(5);

	/**
	 * The hosting activity, set in onAttach; its close() ends the whole screen.
	 */
	private IncomingPresenceListener presenter;

	private ListView watcherList;

	/**
	 * Package-visible so PresenceAcceptResultTask can cancel it once the accept finishes.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onCancel(DialogInterface dialog) {
		// Canceling the accept progress dialog closes the whole screen through the presenter, not
		// just the dialog.
		this.presenter.close();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Make sure the activity has implemented the listener interface
		try {
			// The cast is the only check; a failure is rethrown as a ClassCastException that
			// carries the activity's description.
			this.presenter = (IncomingPresenceListener) activity;

		} catch (Exception e) {
			throw new ClassCastException(activity.toString() + " must implement IncomingPresenceInvitationFragmentListener");
		}
	}

	@Override
	public void onClick(View v) {
		final int vId = v.getId();
		if (vId == R.id.top_bar_close_button) {
        			this.presenter.close();
        	}
	}
	/**
	 * Called when the fragment is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.log("IncomingPresenceInvitationFragment", ": onCreate: ");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final String TAG = ": onCreateView: ";
		Log.log("IncomingPresenceInvitationFragment", TAG);
		final View rootView = inflater.inflate(R.layout.incoming_invitation_fragment, container, false);
		rootView.findViewById(R.id.top_bar_close_button).setOnClickListener(this);
		watcherList = (ListView) rootView.findViewById(R.id.content);
		watcherList.setAdapter(new IncomingPresenceAdapter(this, getActivity(), R.layout.incoming_presence_invitation_row, pendingWatchers));
		watcherList.setOnItemClickListener(this);
		// The list is filled after the adapter is attached, so the notifyDataSetChanged inside
		// loadPendingWatchers refreshes this new ListView.
		loadPendingWatchers();
		return rootView;
	}

	/**
	 * Keeps only watchers whose state is 1 and whose buddy permission for their URI is also 1. If
	 * there is no buddy list, the list is left as it is and only the count is logged.
	 */
	private void loadPendingWatchers() {
		final OblafenController ctlr = OblafenController.getInstance();
		final BuddyListManager blist = ctlr.getBuddyList();
		if (blist != null) {
			for (Watcher watcher : blist.getWatcherList()) {
				if (watcher.state == 1) {
					if (blist.getBuddyPermissions(watcher.uri) == 1) {
						pendingWatchers.add(watcher);
					}
				}
			}

			((IncomingPresenceAdapter) watcherList.getAdapter()).notifyDataSetChanged();
		}
		Log.log("IncomingPresenceInvitationFragment", ": pendingWatchers: count=", pendingWatchers.size());
	}


	// Dialog callbacks
	@Override
	public void acceptInvitation(int watcherIndex) {
		// Does nothing once the fragment is detached, because getActivity() then returns null;
		// otherwise the action dialog is closed before the progress dialog appears.
		final Activity activity = getActivity();
		if (activity != null) {
			this.dismissActionDialog();

			// Created before the task is scheduled so the result task can cancel it; each accept
			// replaces the field.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setIndeterminate(true);
			progressDialog.setMessage(this.getString(R.string.incoming_invitation_accepting));
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(this);
			progressDialog.show();

			// accept the invitation on a background task
			TaskScheduler.schedule(new PresenceAcceptTask(this, watcherIndex), 0);
		}
	}

	@Override
	public void declineInvitation(int watcherIndex) {
		// Runs synchronously on the calling thread. On success the row is removed without opening
		// a contact. On any exception, including an out-of-range index, an error dialog is shown
		// and the row stays. The finally block dismisses the action dialog in every case.
		try {
			Watcher watcher = pendingWatchers.get(watcherIndex);
			OblafenController.getInstance().getContactManagement().rejectPresenceInvitation(watcher);
			removeWatcher(watcherIndex, false);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.logError(ex, "IncomingPresenceInvitationFragment: failed to reject presence invitation");
			ActivityTracker.showErrorDialog(getString(R.string.dialog_error), getString(R.string.incoming_invitation_decline_failed));
		} finally {
			this.dismissActionDialog();
		}
	}

	@Override
	public void onDialogCanceled() {
		dismissActionDialog();
	}

	// Adapter item callbacks
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// The position is also the index into pendingWatchers, because the list has no header rows
		// added here.
		Log.log("IncomingPresenceInvitationFragment", ": onItemClick: position=", position);
		this.showActionDialog(position);
	}

	/**
	 * Removes a watcher from the pending list.
	 * This is called when the invitation is accepted or rejected.
	 * @param watcherIndex the index of the watcher in the list
	 * @param openContact flag indicating whether the contact details should be opened after the watcher is removed
	 */
	final void removeWatcher(int watcherIndex, boolean openContact) {
		// Skipped entirely when detached, so a late accept result after the user has left changes
		// nothing. Example: with two rows, removing index 0 leaves one row and the screen stays
		// open. Removing the last row closes the screen, first opening that contact when
		// openContact is true and the contact is known.
		final Activity activity = getActivity();
		if (activity != null) {
			Watcher watcher = pendingWatchers.remove(watcherIndex);
			((IncomingPresenceAdapter) watcherList.getAdapter()).notifyDataSetChanged();
			if (pendingWatchers.size() == 0) {
				// no more pending invitations
				if (openContact) {
					ContentResolver contactsResolver = activity.getContentResolver();
					// Looks up the contact by URI alone, without the display name the adapter
					// passes.
					Contact contact = ContactHelper.findContact(contactsResolver, new oblafen.Uri(watcher.uri));
					if (!contact.isUnknown) {
						HomeActivityPager.startWithContact(activity, contact.uid);
					}
				}
				this.presenter.close();
			}
		}
	}


	public static IncomingPresenceInvitationFragment newInstance(Bundle args) {
		IncomingPresenceInvitationFragment fragment = new IncomingPresenceInvitationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void showActionDialog(int watcherIndex) {
		// The dialog is shown only when the host is an OblafenFragmentActivity; otherwise a tap
		// does nothing.
		if (getActivity() instanceof OblafenFragmentActivity) {
			actionDialog = new WatcherActionDialog(this, watcherIndex);
			actionDialog.show(getFragmentManager(), "");
		}
	}

	/**
	 * Dismisses the most recently created dialog; before any dialog has been shown, the call does
	 * nothing.
	 */
	private void dismissActionDialog() {
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
	}
}
