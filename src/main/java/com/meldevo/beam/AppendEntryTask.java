/*
 * Adds an entry to the chat list, then refreshes the group chat entry when its bundle asks for it
 * and updates the title bar, so group details follow each appended message.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import oblafen.history.HistoryEntry;

class AppendEntryTask extends RunnableTask {

    final ChatActivity activity;
    private final HistoryEntry entry;

    AppendEntryTask(ChatActivity activity, HistoryEntry entry) {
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

        // These steps run even when there is no adapter, since they touch only group data and the
        // title.
        if (activity.groupChatBundle.needsRefresh()) {
            activity.refreshGroupChatEntry();
        }

        activity.topBarView.updateTitle(activity.getTitleTextView());
    }

}
