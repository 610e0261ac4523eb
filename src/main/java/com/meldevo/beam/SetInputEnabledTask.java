/*
 * Calls toggleVoicePanel(false) on the activity unless the activity is null or finishing when the
 * task runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class SetInputEnabledTask extends RunnableTask {
    
    final ChatActivity activity;
    
    SetInputEnabledTask(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.toggleVoicePanel(false);
    }
}
