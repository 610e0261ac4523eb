/*
 * Deletes one chat entry as a task. doRun removes the entry's history row by rowId through the
 * content resolver and logs how many rows went. Only when at least one row was deleted and the
 * current activity is a ChatActivity does it also remove the matching stored message through the
 * view. entry and view are plain fields, so both must be set before the task runs.
 */
package com.meldevo.beam.views;

import android.app.Activity;

import com.meldevo.beam.ChatActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

class ChatTextView$5 extends RunnableTask {

	HistoryEntry entry;
	ChatTextView view;

	@Override
	public void doRun() {
		Log.logToSinks("ChatTextView: deleteEntryInHistory: entry.rowId=", entry.rowId, ", entry.content=",
				entry.content, ", myselfUri=", OblafenController.getInstance().getLocalUserUri());

		//Remove entry from history

		int numRows = HistoryHandler.deleteSingleHistoryByRowId(view.getContext().getContentResolver(), entry.rowId);
		Log.logToSinks("ChatTextView: deleteEntryInHistory: deletedRows=", numRows);
		if (numRows > 0) {
			Activity activity = ActivityTracker.getCurrentActivity();
			boolean isChatActivity = (activity != null) && (activity instanceof ChatActivity);
			if (isChatActivity) {
				//Remove locally stored message
				view.deleteMessageStoreMessage(entry);
			}
		}
	}
}
