package com.meldevo.beam;

/**
 * Callbacks of WatcherActionDialog: the action the user chose for the pending watcher at an
 * index of the owner's list.
 */
interface WatcherActionListener {

	void acceptInvitation(int watcherIndex);

	void declineInvitation(int watcherIndex);

	void onDialogCanceled();
}
