/*
 * Scrolls the message list to its last row when the activity, list and adapter exist. Exceptions
 * during the scroll are printed and swallowed.
 */
package com.meldevo.beam;

import android.widget.ListView;

import com.meldevo.utils.RunnableTask;

class ScrollToBottomTask extends RunnableTask {
    
    final ChatActivity activity;
    
    ScrollToBottomTask(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            ListView messageList = activity.getMessageList();
            if (messageList != null) {
                // getCount() - 1 >= 0 means at least one row exists; with an empty adapter,
                // nothing is selected.
                if (activity.adapter != null
                        && activity.adapter.getCount() - 1 >= 0) {
                    messageList.setSelection(activity.adapter.getCount()
                            - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
