/*
 * When run, hides the chat's contact card by calling showContactCard with false.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ChatEmoticonsHideTask extends RunnableTask {

    final ChatActivity activity;

    ChatEmoticonsHideTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void doRun() {
        activity.showContactCard(false);
    }

}
