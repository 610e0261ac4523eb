/*
 * Orders search results newest first by a long sort key taken from each of the two objects. A chat
 * list item uses its group entry's extra2, parsed as a long, for group chats and its chat entry's
 * timestamp otherwise. A bare GroupChatEntry uses extra2, and any other object is cast to
 * HistoryEntry for its timestamp.
 */
package com.meldevo.beam;

import java.util.Comparator;

import com.meldevo.beam.models.ChatHistoryListItem;
import oblafen.history.GroupChatEntry;
import oblafen.history.HistoryEntry;

class ConversationComparator implements Comparator<Object> {
    final SearchFragment searchFragment;

    ConversationComparator(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override
    public int compare(Object object1, Object object2) {
        long order1;
        if (object1 instanceof ChatHistoryListItem) {
            ChatHistoryListItem conversationItem1 = (ChatHistoryListItem) object1;
            if (conversationItem1.isGroupChat) {
                // extra2 must hold decimal text or Long.valueOf throws; searchConversations fills
                // it for group entries before sorting.
                order1 = Long.valueOf(conversationItem1.groupChatEntry.extra2);
            } else {
                order1 = conversationItem1.chatEntry.timestamp;
            }
        } else if (object1 instanceof GroupChatEntry) {
            order1 = Long.valueOf(((GroupChatEntry) object1).extra2);
        } else {
            order1 = ((HistoryEntry) object1).timestamp;
        }
        long order2;
        if (object2 instanceof ChatHistoryListItem) {
            ChatHistoryListItem conversationItem2 = (ChatHistoryListItem) object2;
            if (conversationItem2.isGroupChat) {
                order2 = Long.valueOf(conversationItem2.groupChatEntry.extra2);
            } else {
                order2 = conversationItem2.chatEntry.timestamp;
            }
        } else if (object2 instanceof GroupChatEntry) {
            order2 = Long.valueOf(((GroupChatEntry) object2).extra2);
        } else {
            order2 = ((HistoryEntry) object2).timestamp;
        }
        // The signs are reversed to give descending order: keys 500 and 200 return -1, so the item
        // with 500 sorts first.
        if (order1 == order2)
            return 0;
        if (order1 < order2)
            return 1;
        if (order1 > order2)
            return -1;
        return 0;
    }
}
