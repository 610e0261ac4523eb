/*
 * Confirm handler for the blocked list dialog. It closes the dialog, deletes the local user's junk
 * messages through HistoryHandler using the activity's content resolver, empties the history
 * adapter and schedules a reload with false.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.portal.controllers.OblafenController;

import oblafen.history.HistoryHandler;

class ClearHistoryListener implements DialogInterface.OnClickListener
{
    final BlockedListActivity activity;

    ClearHistoryListener(BlockedListActivity blockedListActivity)
    {
        activity = blockedListActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
        String localUri = OblafenController.getInstance().getLocalUserUri();
        HistoryHandler.deleteJunkMessages(activity.getContentResolver(), localUri);
        activity.historyAdapter.clear();
        activity.scheduleLoad(false);
    }
}
