/*
 * Puts an open chat into group mode: switches the top bar, updates its title, wires the history
 * button to the activity, resets the bottom bar and empties the row adapter.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class ChatSetupTask extends RunnableTask {

    private final ChatActivity activity;

    ChatSetupTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.topBarView.switchToGroupMode();
        activity.topBarView.updateTitle(activity.getTitleTextView());

        View gotoChatHistory = activity.topBarView.findViewById(R.id.go_to_chat_histroy_btn);
        // findViewById returns null when the top bar lacks this button, so the click listener is
        // set only when it is found.
        if (gotoChatHistory != null) {
            gotoChatHistory.setOnClickListener(activity);
        }

        activity.bottomBarView.reset();

        activity.adapter.clear();
    }

}
