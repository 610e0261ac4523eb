/*
 * Chat history row type with no added fields; both constructors pass straight to
 * ChatHistoryListItem.
 */
package com.meldevo.beam.models;

import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

public class ConversationItem extends ChatHistoryListItem {
    public ConversationItem(HistoryEntry entry) {
        super(entry);
    }

    public ConversationItem(GroupChatEntry entry) {
        super(entry);
    }

}
