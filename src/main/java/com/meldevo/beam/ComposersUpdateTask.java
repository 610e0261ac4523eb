package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Shows who is composing in one group chat of the chat history list; an empty or null list
 * clears it.
 */
class ComposersUpdateTask extends RunnableTask {

    private final ChatHistoryScreen screen;
    private final String contributionId;
    private final String[] composers;

    ComposersUpdateTask(ChatHistoryScreen screen, String contributionId, String[] composers) {
        this.screen = screen;
        this.contributionId = contributionId;
        this.composers = composers;
    }

    @Override
    public void doRun() {
        // Nothing to update before the list is loaded or after the screen has detached.
        if (screen.adapter == null || screen.getActivity() == null) {
            return;
        }
        screen.adapter.updateComposingGroupChat(contributionId, composers);
        screen.adapter.notifyDataSetChanged();
    }
}
