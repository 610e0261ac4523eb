package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Shows or clears the "is composing" state of one 1-1 conversation in the chat history list.
 */
class ComposingUpdateTask extends RunnableTask {

    private final ChatHistoryScreen screen;
    private final String senderUri;
    private final String displayName;
    private final boolean isComposing;

    ComposingUpdateTask(ChatHistoryScreen screen, String senderUri, String displayName, boolean isComposing) {
        this.screen = screen;
        this.senderUri = senderUri;
        this.displayName = displayName;
        this.isComposing = isComposing;
    }

    @Override
    public void doRun() {
        // Nothing to update before the list is loaded or after the screen has detached.
        if (screen.adapter == null || screen.getActivity() == null) {
            return;
        }
        screen.adapter.updateComposingChat(senderUri, displayName, isComposing);
        screen.adapter.notifyDataSetChanged();
    }
}
