/*
 * Asks the bottom bar view to hide its voice note, provided the activity still exists and is not
 * finishing when the task runs.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class HideVoiceNoteTask extends RunnableTask {
    
    final ChatActivity activity;
    
    HideVoiceNoteTask(ChatActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.bottomBarView.hideVoiceNote();
    }
}
