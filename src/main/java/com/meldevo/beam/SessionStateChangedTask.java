/*
 * Handles a chat session state change by logging the new state, reloading group participant URIs
 * from the session and refreshing the title, unless the activity is finishing.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class SessionStateChangedTask extends RunnableTask {

    final ChatActivity activity;
    private final int state;

    SessionStateChangedTask(ChatActivity activity, int state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Log.log("ChatActivity", ": onSessionStateChanged state : ", state);

        activity.updateGroupUrisFromSession();
        activity.topBarView.updateTitle(activity.getTitleTextView());
    }
}
