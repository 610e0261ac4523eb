/*
 * Simulates outgoing file transfers. sendFile creates a FileTransferSessionStub with the next
 * numeric id, records it in a map and starts its timed life cycle, and the session calls
 * cleanSession to drop itself from the map once its state reaches 2. Lookups and the ongoing list
 * read that map under the instance lock, and terminate empties both the map and the listener list.
 * Sessions also write to the history stub fetched from the client at construction.
 */
package com.meldevo.oblafen.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oblafen.filetransfer.FileTransferListener;
import oblafen.filetransfer.FileTransferService;
import oblafen.filetransfer.FileTransferSession;

public class FileTransferServiceStub implements FileTransferService {

    /**
     * Static, so ids keep counting across every instance: the first session gets "0", the next
     * "1".
     */
    private static int sessionCount = 0;

    private final ArrayList<FileTransferListener> listeners = new ArrayList<FileTransferListener>(3);

    private final HistoryServiceStub historyService;

    FileTransferServiceStub(OblafenClientStub oblafenClientStub) {
        historyService = (HistoryServiceStub) oblafenClientStub
                .getService("history");
    }

    @Override
    public void addListener(FileTransferListener listener) {
        // Registering the same listener twice keeps a single entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FileTransferListener listener) {
        listeners.remove(listener);
    }

    private final HashMap<String, FileTransferSessionStub> sessionCache = new HashMap<String, FileTransferSessionStub>();


    @Override
    public synchronized FileTransferSession getFileTransferSession(String transferId) {
        return sessionCache.get(transferId);
    }

    @Override
    public synchronized FileTransferSession[] getOngoingFileTransferSessions() {
        // Copies the map values into a new array, so the caller keeps a snapshot while sessions
        // remove themselves from the map on their own threads.
        List<FileTransferSession> arr = new ArrayList<FileTransferSession>(
                sessionCache.size());
        for (Map.Entry<String, FileTransferSessionStub> e : sessionCache
                .entrySet()) {
            arr.add(e.getValue());
        }
        return arr.toArray(new FileTransferSession[arr.size()]);
    }

    @Override
    public synchronized FileTransferSession sendFile(String remoteUri, String file,
                                                     boolean useFallback) {
        String id = String.valueOf(sessionCount++);
        FileTransferSessionStub ft = new FileTransferSessionStub(this, historyService, file, remoteUri, id,
                                                                 false);
        // Cached before startLifeCycle, so the session can be found as soon as its thread runs.
        sessionCache.put(ft.getId(), ft);

        ft.startLifeCycle();
        return ft;
    }

    synchronized void cleanSession(FileTransferSessionStub ft) {
        // Called from the session's fireStateChanged, often on the life cycle thread, hence the
        // lock shared with the lookups.
        sessionCache.remove(ft.getId());
    }

    @Override
    public synchronized void terminate() {
        sessionCache.clear();
        listeners.clear();
    }

    public String getName() {
        return "filetransfer";
    }

    public int getState() {
        return 4;
    }
}
