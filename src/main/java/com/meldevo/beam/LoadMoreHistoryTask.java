/*
 * Loads an older page of one-to-one history above the entries already shown. The timestamp of
 * adapter item 1 bounds the query, and up to chatHistoryLimit entries are fetched. The pending
 * entry is removed and each fetched entry is inserted at the top. The list is then positioned past
 * the new rows.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.util.List;

import oblafen.history.HistoryEntry;
import oblafen.history.HistoryHandler;

class LoadMoreHistoryTask extends RunnableTask {
    
    final ChatActivity activity;
    
    LoadMoreHistoryTask(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Item 1 supplies the timestamp bound, so the adapter must hold at least two items.
        HistoryEntry first = (HistoryEntry) activity.adapter
                .getItem(1);
        String localUri = OblafenController.getInstance()
                .getLocalUserUri();
        List<HistoryEntry> newEntries = HistoryHandler
                .getOneToOneHistory(activity.getContentResolver(),
                        activity.chatBundle.remoteUri.getUri(),
                        localUri, first.timestamp,
                        activity.chatHistoryLimit);
        activity.adapter.remove(activity.pendingEntry);
        for (HistoryEntry entry : newEntries) {
            // Each insert goes to index 0, so the query's order is reversed in the list. For
            // example, fetched [a, b, c] ends up as c, b, a above the old entries.
            activity.adapter.insert(entry, 0);
        }
        Log.log("ChatActivity", ": chat_row_load_more: newEntries.size() = ",
                newEntries.size(),
                ", adapter.getCount() = ",
                activity.adapter.getCount());
        Log.log("ChatActivity", ": newEntries size: ",
                newEntries.size());
        activity.adapter.notifyDataSetChanged();
        // Selecting row newEntries.size() skips past the inserted rows. For example, with 20
        // fetched entries, row 20 is placed at the top of the list.
        activity.getMessageList().setSelectionFromTop(
                newEntries.size(), 0);
        activity.adapter.notifyDataSetInvalidated();
    }
}
