/*
 * Like RefreshAdapterTask2, but first reloads the group chat entry, then updates the group URIs
 * and the top bar title. Nothing runs when the activity is null or finishing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ReloadAdapterTask extends RunnableTask {
    
    final ChatActivity activity;
    
    ReloadAdapterTask(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.refreshGroupChatEntry();
        activity.updateGroupUrisFromSession();
        activity.topBarView.updateTitle(activity.getTitleTextView());
    }
}
