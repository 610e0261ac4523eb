package com.meldevo.oblafen.stub;

import java.util.ArrayList;
import java.util.List;

import oblafen.ft2.LocationShareInfo;
import oblafen.history.HistoryEntry;
import oblafen.history.HistoryListener;
import oblafen.history.HistoryService;

/**
 * In-memory history kept in insertion order; entries are not persisted and terminate empties the
 * list.
 */
public class HistoryServiceStub implements HistoryService {

    /**
     * Static, so row ids stay unique across instances for the life of the process.
     */
    private static int entryRowId = 0;
    private final ArrayList<HistoryListener> listeners = new ArrayList<HistoryListener>(3);
    final private ArrayList<HistoryEntry> history = new ArrayList<HistoryEntry>(100);

    static HistoryEntry getNewHistoryEntry() {
        HistoryEntry entry = new HistoryEntry();
        entry.rowId = entryRowId++;
        entry.timestamp = System.currentTimeMillis();
        return entry;
    }

    void addEntry(HistoryEntry entry) {
        history.add(entry);
        // Listeners are copied first so one that removes itself during the callback does not break
        // the loop.
        HistoryListener[] copy = getListeners();
        for (HistoryListener l : copy) {
            l.onNewHistoryEntry(entry);
        }
    }

    private synchronized HistoryListener[] getListeners() {
        HistoryListener[] copy = listeners
                .toArray(new HistoryListener[listeners.size()]);
        return copy;
    }


    @Override
    public void addListener(HistoryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(HistoryListener listener) {
        listeners.remove(listener);
    }


    @Override
    public void terminate() {
        history.clear();
    }


    public String getName() {
        return "history";
    }

    public int getState() {
        return 4;
    }


    @Override
    public List<String> getRecents() {
        return new ArrayList<String>(0);
    }

    @Override
    public void deleteHistory(String uri) {
        // Walks backwards so removing an entry does not shift the ones still to be checked.
        for (int i = history.size() - 1; i > -1; i--) {
            HistoryEntry he = history.get(i);
            // Assumes every entry has a remote URI; a null one throws here.
            if (he.remoteUri.equals(uri)) {
                history.remove(i);
            }
        }
    }

    @Override
    public List<HistoryEntry> getAllHistory(String remoteUri, int type) {
        ArrayList<HistoryEntry> h = new ArrayList<HistoryEntry>(20);
        for (HistoryEntry entry : history) {
            if (entry.remoteUri.equals(remoteUri) && entry.type == type) {
                h.add(entry);
            }
        }
        return h;
    }

    @Override
    public List<HistoryEntry> getAllHistory() {
        // Hands out the live list, so changes by the caller alter the stored history.
        return history;
    }

    @Override
    public List<HistoryEntry> getAllHistory(String uri) {
        ArrayList<HistoryEntry> h = new ArrayList<HistoryEntry>(20);
        for (HistoryEntry entry : history) {
            if (entry.remoteUri.equals(uri)) {
                h.add(entry);
            }
        }
        return h;
    }

    @Override
    public List<HistoryEntry> getCallHistory() {
        ArrayList<HistoryEntry> h = new ArrayList<HistoryEntry>(20);
        for (HistoryEntry entry : history) {
            if (entry.type == HistoryEntry.TYPE_3 || entry.type == HistoryEntry.TYPE_2) {
                h.add(entry);
            }
        }
        return h;
    }

    @Override
    public HistoryEntry getHistoryEntry(long rowId) {
        for (HistoryEntry entry : history) {
            if (entry.rowId == rowId) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public List<HistoryEntry> getHistoryPreview() {
        ArrayList<String> added = new ArrayList<String>(10);
        ArrayList<HistoryEntry> h = new ArrayList<HistoryEntry>(10);
        // Newest first, one message entry per remote URI, so each conversation shows its latest
        // message.
        for (int i = history.size() - 1; i > -1; i--) {
            HistoryEntry entry = history.get(i);
            if (entry.type == HistoryEntry.TYPE_0 && !added.contains(entry.remoteUri)) {
                added.add(entry.remoteUri);
                h.add(entry);
            }
        }
        return h;
    }

    @Override
    public int getMissedCallCount() {
        int c = 0;
        for (HistoryEntry entry : getCallHistory()) {
            // Counts a call as missed when it is unread and carries flag 4.
            if (!entry.visible && entry.hasExtraFlag(4)) {
                c++;
            }
        }
        return c;
    }

    @Override
    public List<String> getRecentConversations(long timeWindow) {
        ArrayList<String> l = new ArrayList<String>(10);
        long now = System.currentTimeMillis();
        for (HistoryEntry e : history) {
            // Entries younger than the window qualify; a window of 0 or less returns an empty
            // list.
            if ((now - e.timestamp) < timeWindow) {
                if (!l.contains(e.remoteUri)) {
                    l.add(e.remoteUri);
                }
            }
        }
        return l;
    }

    @Override
    public int getUnreadMsgsCount() {
        int c = 0;
        for (HistoryEntry entry : history) {
            // Incoming messages are stored with visible false, which is what marks them unread.
            if (entry.type == HistoryEntry.TYPE_0 && !entry.visible) {
                c++;
            }
        }
        return c;
    }

    @Override
    public int getUnreadMsgsCount(String user) {
        int c = 0;
        for (HistoryEntry entry : history) {
            if (entry.type == HistoryEntry.TYPE_0 && !entry.visible &&
                    entry.remoteUri.equals(user)) {
                c++;
            }
        }
        return c;
    }

    @Override
    public List<String> getUsersWithUnreadMsgs() {
        ArrayList<String> l = new ArrayList<String>(10);
        for (HistoryEntry entry : history) {
            if (!entry.visible && entry.type == HistoryEntry.TYPE_0) {
                if (!l.contains(entry.remoteUri)) {
                    l.add(entry.remoteUri);
                }
            }
        }
        return l;
    }

    @Override
    public ArrayList<HistoryEntry> getAllGroupHistory(String groupUri) {
        // no support for group chat
        return null;
    }

    @Override
    public List<HistoryEntry> getGroupHistoryPreview() {
        // no support for group chat
        return null;
    }

    @Override
    public void markAllMsgsAsRead(String uri) {
        for (HistoryEntry entry : history) {
            if (!entry.visible) {
                if (entry.remoteUri.equals(uri)) {
                    entry.visible = true;
                }
            }
        }
    }

    @Override
    public void markAsRead(HistoryEntry entry, boolean isVisible) {
        entry.visible = isVisible;
        // Entries with an unknown row id give null here and the next line throws.
        HistoryEntry e = getHistoryEntry(entry.rowId);
        e.visible = isVisible;
    }

    public void addLocationToHistory(LocationShareInfo contact, HistoryEntry history) {
    }
}
