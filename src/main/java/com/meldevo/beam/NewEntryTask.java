/*
 * Adds a newly arrived history entry to the open chat's list and selects the last row. If the
 * adapter does not exist yet, the entry is not added; needsReload is set instead, so a running
 * LoadChatHistoryTask repeats its load and picks the entry up.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import oblafen.history.HistoryEntry;

class NewEntryTask extends RunnableTask {

    private final ChatActivity activity;
    private final HistoryEntry entry;

    NewEntryTask(ChatActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity.adapter == null) {
            Log.logToSinks(
                    "ChatActivity: onNewChatHistoryEntry: adapter is null, race condition. Set flag to force reload");
            activity.needsReload = true;
        } else {
            activity.adapter.addIfNew(entry);
            activity.adapter.notifyDataSetChanged();
            activity.getMessageList().setSelection(activity.adapter.getCount() - 1);
        }
    }

}
