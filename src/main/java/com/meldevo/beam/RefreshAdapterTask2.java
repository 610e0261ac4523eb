/*
 * Updates the group URIs from the session and then the top bar title. Both steps are skipped when
 * the activity is null or finishing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class RefreshAdapterTask2 extends RunnableTask {
    
    final ChatActivity activity;
    
    RefreshAdapterTask2(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.updateGroupUrisFromSession();
        activity.topBarView.updateTitle(activity.getTitleTextView());
    }
}
