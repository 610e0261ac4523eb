package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import oblafen.history.HistoryEntry;

/**
 * A status update (delivered, read, failed) replaces the entry's row through updateEntry. An entry
 * that is no longer in the list (deleted before its report came) is not added back. The last row is
 * then selected.
 */
class UpdateEntryTask extends RunnableTask {

    private final ChatActivity activity;
    private final HistoryEntry entry;

    UpdateEntryTask(ChatActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity.adapter != null) {
            activity.adapter.updateEntry(entry);
            activity.adapter.notifyDataSetChanged();
            activity.getMessageList().setSelection(activity.adapter.getCount() - 1);
        }
    }

}
