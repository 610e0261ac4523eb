/*
 * Calls the activity's refreshCapabilities with false, skipping the call when the activity is null
 * or finishing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class HideEmoticonsTask extends RunnableTask {
    
    final ChatActivity activity;
    
    HideEmoticonsTask(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.refreshCapabilities(false);
    }
}
