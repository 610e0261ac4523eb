package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import oblafen.history.HistoryEntry;

/**
 * Updates go through addIfNew, so an entry already in the adapter is not added again. The last row
 * is then selected.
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
            activity.adapter.addIfNew(entry);
            activity.adapter.notifyDataSetChanged();
            activity.getMessageList().setSelection(activity.adapter.getCount() - 1);
        }
    }

}
