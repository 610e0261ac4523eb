/*
 * Calls the activity's updateTypingState with false, but only while the activity exists, is not
 * finishing and has its top bar view set.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ChatStateTask extends RunnableTask {
    
    final ChatActivity activity;
    
    ChatStateTask(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        if (activity != null && !activity.isFinishing()
                && activity.topBarView != null) {
            activity.updateTypingState(false);
        }
    }
}
