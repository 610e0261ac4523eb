/*
 * Reloads the activity's group chat entry, and does nothing when the activity is null or already
 * finishing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ReloadChatTask extends RunnableTask {
    
    final ChatActivity activity;
    
    ReloadChatTask(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.refreshGroupChatEntry();
    }
}
