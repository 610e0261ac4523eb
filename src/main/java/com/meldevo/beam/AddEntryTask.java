/*
 * Adds a history entry to the open chat's row adapter, redraws the list and selects the last row.
 * It does nothing once the chat activity is finishing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import oblafen.history.HistoryEntry;

class AddEntryTask extends RunnableTask {

    private final ChatActivity activity;
    private final HistoryEntry entry;

    AddEntryTask(ChatActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Without an adapter the history has not been installed yet, so the entry is not added
        // here.
        if (activity.adapter != null) {
            activity.adapter.addIfNew(entry);
            activity.adapter.notifyDataSetChanged();
            activity.getMessageList().setSelection(activity.adapter.getCount() - 1);
        }
    }

}
