/*
 * Callbacks reporting new or changed history entries and changed group chat entries.
 */
package oblafen.history;

public interface HistoryListener {
    boolean onNewHistoryEntry(HistoryEntry historyEntry);

    void onHistoryEntryUpdated(HistoryEntry historyEntry);

    void onGroupChatEntryUpdated(GroupChatEntry groupChatEntry);
}
