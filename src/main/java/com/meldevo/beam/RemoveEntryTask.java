/*
 * Removes one history entry from the chat adapter and notifies it so the list redraws, but only
 * while the activity exists and is not finishing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import oblafen.history.HistoryEntry;

class RemoveEntryTask extends RunnableTask {
    
    final HistoryEntry entry;
    final ChatActivity activity;
    
    RemoveEntryTask(ChatActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }
    
    @Override
    public void doRun() {
        if (activity != null && !activity.isFinishing()) {
            activity.adapter.remove(entry);
            activity.adapter.notifyDataSetChanged();
        }
    }
}
