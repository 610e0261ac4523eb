/*
 * Sets up the chat for a history entry once. The entry must be unprocessed and either resendable,
 * or resendable when outgoing and actually outgoing. If isSetupWithRemoteUri accepts the entry's
 * remote URI and content type, the entry is marked processed, the adapter is refreshed and the
 * list scrolls to the end.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import oblafen.Uri;
import oblafen.history.HistoryEntry;

class PendingEntrySendTask extends RunnableTask {
    
    final HistoryEntry entry;
    final ChatActivity activity;
    
    PendingEntrySendTask(ChatActivity activity, HistoryEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }
    
    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (entry.processed) {
            return;
        }
        if (!(UiCommons.isResendable(entry) || (UiCommons.isResendableWhenOutgoing(entry)
                && entry.outgoing))) {
            return;
        }
        String contentType = entry.content2;
        if (activity.isSetupWithRemoteUri(new Uri(entry.remoteUri,
                entry.remoteDisplayName), contentType)) {
            // The entry is marked only on success, so a refused entry is tried again by the next
            // run.
            entry.processed = true;
            activity.adapter.refresh();
            activity.adapter.notifyDataSetChanged();
            activity.scrollToEnd(true);
        }
    }
}
