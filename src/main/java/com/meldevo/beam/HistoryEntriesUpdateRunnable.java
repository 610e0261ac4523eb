package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import java.util.ArrayList;
import java.util.List;

import oblafen.history.HistoryEntry;

/**
 * Applies a batch of history changes to the open chat: updated entries replace their rows (or
 * are added when the list does not hold them yet) and removed entries leave the list.
 */
class HistoryEntriesUpdateRunnable extends RunnableTask {

    private final ChatActivity activity;
    private final List<HistoryEntry> updates;
    private final ArrayList<HistoryEntry> removed;

    HistoryEntriesUpdateRunnable(ChatActivity activity, List<HistoryEntry> updates, ArrayList<HistoryEntry> removed) {
        this.activity = activity;
        this.updates = updates;
        this.removed = removed;
    }

    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing() || activity.adapter == null) {
            return;
        }
        if (removed != null) {
            for (HistoryEntry entry : removed) {
                activity.adapter.remove(entry);
            }
        }
        if (updates != null) {
            for (HistoryEntry entry : updates) {
                if (!activity.adapter.updateEntry(entry)) {
                    activity.adapter.addIfNew(entry);
                }
            }
        }
        activity.adapter.notifyDataSetChanged();
    }
}
