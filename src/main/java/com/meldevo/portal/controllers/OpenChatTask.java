/*
 * Task that opens a group chat for ContactNumberPickerClickListener: with null participants it
 * reopens the chat by session using subject, otherwise it starts a group chat with those
 * participants.
 */
package com.meldevo.portal.controllers;

import com.meldevo.beam.ChatActivity;
import com.meldevo.utils.RunnableTask;

class OpenChatTask extends RunnableTask {
    final ContactNumberPickerClickListener parent;

    OpenChatTask(final ContactNumberPickerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void doRun() {
        if (parent.participants == null) {
            ChatActivity.openGroupChatBySession(parent.context, parent.subject);
        } else {
            ChatActivity.startGroupChat(parent.context, parent.participants, parent.subject);
        }
    }
}
