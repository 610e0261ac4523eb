package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
            // The load holds the chat from its oldest message on: a shown row from that time and
            // older than its newest row that it lacks was deleted or stored again under a new row
            // (a group's welcome is, at each message); older rows that "load more" brought in stay.
            long newest = -1, oldest = Long.MAX_VALUE;
            Set<Long> loaded = new HashSet<>();
            for (HistoryEntry entry : updates) {
                loaded.add(entry.rowId);
                newest = Math.max(newest, entry.rowId);
                oldest = Math.min(oldest, entry.timestamp);
            }
            for (int i = activity.adapter.getCount() - 1; i >= 0; i--) {
                HistoryEntry shown = (HistoryEntry) activity.adapter.getItem(i);
                if (shown.rowId > -1 && shown.timestamp >= oldest && shown.rowId < newest && !loaded.contains(shown.rowId)) {
                    activity.adapter.remove(shown);
                }
            }
            for (HistoryEntry entry : updates) {
                if (!activity.adapter.updateEntry(entry)) {
                    activity.adapter.addIfNew(entry);
                }
            }
            // Rows added here go to their place in time, not after the rows already shown.
            activity.adapter.sort((a, b) -> Long.compare(((HistoryEntry) a).timestamp, ((HistoryEntry) b).timestamp));
        }
        activity.adapter.notifyDataSetChanged();
    }
}
