/*
 * Deletes one chat history row by its row id through the content resolver, logging the entry
 * before the delete and the row count after it. When at least one row was removed and a chat
 * screen is current, the entry is also removed from the chat's message store.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

class DeleteHistoryEntryTask extends RunnableTask {

    private final ChatActivity activity;
    private final HistoryEntry entry;

    DeleteHistoryEntryTask(ChatActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void doRun() {
        Log.logToSinks("ChatTextView: deleteEntryInHistory: entry.rowId=", entry.rowId,
                ", entry.content=", entry.content, ", myselfUri=",
                OblafenController.getInstance().getLocalUserUri());

        int deletedRows =
                HistoryHandler.deleteSingleHistoryByRowId(activity.getContext().getContentResolver(),
                        entry.rowId);
        Log.logToSinks("ChatTextView: deleteEntryInHistory: deletedRows=", deletedRows);

        // When no row was deleted, the message store is not touched.
        if (deletedRows > 0) {
            Activity currentActivity = ActivityTracker.getCurrentActivity();
            // This checks only that some ChatActivity is current; the store removal still uses the
            // activity this task was built with.
            if (currentActivity != null && (currentActivity instanceof ChatActivity)) {
                ChatActivity.callDeleteMessageFromStore(activity, entry);
            }
        }
    }

}
