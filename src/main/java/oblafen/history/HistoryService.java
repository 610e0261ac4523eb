/*
 * Interface over stored conversation and call history that extends BuddyService. It offers list
 * and preview queries, narrowed by remote uri, group session id, row limit or timestamp, along
 * with unread and missed counts, read-state changes and deletion. Change callbacks reach
 * registered HistoryListener objects.
 */
package oblafen.history;

import java.util.ArrayList;
import java.util.List;

import oblafen.BuddyService;

public interface HistoryService extends BuddyService {
    List<HistoryEntry> getAllHistory();

    List<HistoryEntry> getHistoryPreview();

    List<HistoryEntry> getAllHistory(String uri);

    ArrayList<HistoryEntry> getAllGroupHistory(String sessionId);

    List<HistoryEntry> getGroupHistoryPreview();

    void deleteHistory(String uri);

    List<HistoryEntry> getAllHistory(String uri, int limit);

    void addListener(HistoryListener historyListener);

    List<String> getUsersWithUnreadMsgs();

    int getUnreadMsgsCount();

    int getUnreadMsgsCount(String uri);

    List<String> getRecentConversations(long timestamp);

    int getMissedCallCount();

    List<String> getRecents();

    List<HistoryEntry> getCallHistory();

    HistoryEntry getHistoryEntry(long id);

    void markAsRead(HistoryEntry historyEntry, boolean read);

    void markAllMsgsAsRead(String uri);
}
