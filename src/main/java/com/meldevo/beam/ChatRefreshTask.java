/*
 * Reloads the chat's group participant URIs from its session and redraws the title bar, skipped
 * once the chat activity is finishing.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ChatRefreshTask extends RunnableTask {

    final ChatActivity activity;

    ChatRefreshTask(ChatActivity activity) {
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
