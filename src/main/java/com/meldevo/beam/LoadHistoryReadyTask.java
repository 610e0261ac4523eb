/*
 * Installs the chat's first row adapter once history has loaded. It builds a ChatRowAdapter over
 * the chat entries and the call history list and attaches it to the message list while keeping the
 * scroll state. It then checks for undelivered messages and queues PostLoadTask 200 ms later.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.ChatRowAdapter;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class LoadHistoryReadyTask extends RunnableTask {

    final ChatActivity activity;
    /**
     * Receives the call history list from LoadChatHistoryTask, while entries receives the chat
     * history entries.
     */
    private final ArrayList fullList;
    private final List entries;

    LoadHistoryReadyTask(ChatActivity activity, List entries, ArrayList fullList) {
        this.activity = activity;
        this.entries = entries;
        this.fullList = fullList;
    }

    @Override
    public void doRun() {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.adapter =
                new ChatRowAdapter(activity,
                        R.layout.chat_row_holder, entries, activity.groupChatBundle,
                                                activity.chatBundle, fullList);

        activity.adapter.setContactCache(activity.contactCache);
        activity.needsContactReload();
        // saveListState and restoreListState bracket setAdapter, so the list state survives
        // attaching the new adapter.
        activity.saveListState();
        activity.getMessageList().setAdapter(activity.adapter);
        activity.restoreListState();

        Log.logToSinks("ChatActivity: onLoadHistoryReady: adapterIndex=",
                activity.savedFirstVisible, " adapterTop=", activity.savedListTop,
                " fullList.size=", entries.size());
        // A savedFirstVisible of -1 means no saved row, so the restored position is left as it is.
        if (activity.savedFirstVisible != -1) {
            activity.getMessageList()
                    .setSelectionFromTop(activity.savedFirstVisible, activity.savedListTop);
        }

        // A pending refresh request scrolls to the end and is cleared, so it is acted on only
        // once.
        if (activity.isHistoryRefreshRequested) {
            activity.scrollToEnd(true);
            activity.isHistoryRefreshRequested = false;
        }

        // A failure while checking undelivered messages is printed and does not stop PostLoadTask
        // from being queued.
        try {
            ChatActivity.callCheckForUndeliveredMessages(activity, entries, activity.adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.logToSinks("ChatActivity: onLoadHistoryReady: done");
        // PostLoadTask runs on the UI handler 200 ms later and reaches the activity through this
        // task.
        activity.uiHandler.postDelayed(new PostLoadTask(this), 200);
        Log.log("ChatActivity", ": end time: " + Calendar.getInstance().getTimeInMillis());

    }

}
