package com.meldevo.beam;

/**
 * Told when a group chat session should be started again.
 */
public interface GroupChatRestartListener {
    void onRestartGroupChat();
}
