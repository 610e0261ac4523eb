/*
 * Simulates one file transfer on a timer. The constructor reads the file's size and adds an
 * outgoing history entry whose content is the session id. startLifeCycle then runs a background
 * thread that waits, sets state 1, reports progress in tenths of the file every half second, and
 * finishes with state 2. Reaching state 2, whether from the thread or from leave or reject, makes
 * fireStateChanged turn the history entry's content into the file path and remove the session from
 * its service. The state field is volatile because both the thread and the callers of leave read
 * and write it.
 */
package com.meldevo.oblafen.stub;

import java.io.File;

import com.meldevo.utils.RunnableTask;

import oblafen.filetransfer.FileTransferSession;
import oblafen.filetransfer.FileTransferSessionListener;
import oblafen.history.HistoryEntry;

public class FileTransferSessionStub implements FileTransferSession {
    private final String remoteUri;
    private final String sessionId;
    final long total;
    /**
     * Written only by the life cycle thread and read by getTransferredSize and isSuccessful from
     * any thread.
     */
    long transferred;

    volatile int state = 0;

    private FileTransferSessionListener listener;

    private final FileTransferServiceStub serviceStub;

    private final boolean isIncoming;
    private String filepath;
    private final HistoryEntry historyEntry;

    FileTransferSessionStub(FileTransferServiceStub serviceStub, HistoryServiceStub history,
                            String filepath, String remoteUri, String sessionId, boolean isIncoming) {
        this.serviceStub = serviceStub;
        this.filepath = filepath;
        // File.length gives 0 for a missing file, so such a session reports size 0 and never
        // counts as successful.
        total = new File(filepath).length();
        this.remoteUri = remoteUri;
        this.sessionId = sessionId;
        this.isIncoming = isIncoming;

        historyEntry = HistoryServiceStub.getNewHistoryEntry();
        historyEntry.type = HistoryEntry.TYPE_8;
        historyEntry.remoteUri = remoteUri;
        historyEntry.visible = true;
        historyEntry.outgoing = true;
        historyEntry.addExtraFlags(8);
        historyEntry.content = getId();

        history.addEntry(historyEntry);
    }

    void startLifeCycle() {
        new Thread(new RunnableTask() {
            private void sleep(int period) {
                try {
                    Thread.sleep(period);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void doRun() {
                sleep(2000);
                // A leave or reject during the two-second wait ends the thread here without firing
                // any event.
                if (state == 2) {
                    return;
                }
                state = 1;
                fireStateChanged();
                // at least one byte per step so files under ten bytes still finish
                final long bytesPerIter = Math.max(1, total / 10);
                // With total 25 each step adds 2 bytes: twelve steps reach 24, and the thirteenth
                // would reach 26, so it is clamped to 25, giving thirteen progress events. With
                // total 0 the single step is clamped to 0 and the loop ends at once.
                do {
                    transferred += bytesPerIter;
                    if (transferred > total) {
                        transferred = total;
                    }
                    fireTransferProgress();
                    sleep(500);
                } while (transferred < total && state != 2);
                // If leave set state 2 during the loop, leave has already fired the change and
                // cleaned up, so the thread stops without a second event.
                if (state == 2) {
                    return;
                }
                state = 2;
                // Terminated fires before the state change, so the listener learns the outcome
                // before cleanup removes the session from the service.
                fireTerminated(true);
                fireStateChanged();
            }
        }).start();
    }

    @Override
    public void accept() {
        // Throws for an outgoing session; for an incoming one it returns without changing state.
        if (!isIncoming) {
            throw new IllegalStateException(
                    "accept() cannot be invoked on an outgoing session");
        }
    }

    @Override
    public void setDestinationFile(String path) {
        this.filepath = path;
    }

    @Override
    public String getFilename() {
        return new File(filepath).getName();
    }

    @Override
    public String getFilepath() {
        return filepath;
    }

    @Override
    public long getFilesize() {
        return total;
    }

    @Override
    public String getId() {
        return sessionId;
    }

    @Override
    public String getRemoteUri() {
        return remoteUri;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public long getTransferredSize() {
        return transferred;
    }

    @Override
    public boolean isIncoming() {
        return isIncoming;
    }

    @Override
    public boolean isSuccessful() {
        // A zero-byte file never counts as successful, even after the loop sets transferred to
        // total.
        return total != 0 && transferred == total;
    }

    @Override
    public void leave() {
        // Ends the session right away; a running life cycle thread stops at its next step.
        state = 2;
        fireStateChanged();
    }

    @Override
    public void reject() {
        leave();
    }

    @Override
    public void setFileTransferListener(FileTransferSessionListener listener) {
        this.listener = listener;
    }

    final void fireStateChanged() {
        if (listener != null) {
            listener.onFileTransferStateChanged(state);
        }
        // Both the thread's finish and leave pass through here, so this cleanup runs whenever
        // state 2 is announced.
        if (state == 2) {
            historyEntry.extraFlags = 0;
            historyEntry.content = getFilepath();
            serviceStub.cleanSession(this);
        }
    }

    final void fireTransferProgress() {
        if (listener != null) {
            listener.onFileTransferProgress(transferred, total);
        }
    }

    final void fireTerminated(boolean success) {
        if (listener != null) {
            // Reports no error detail, passing -1 and null.
            listener.onFileTransferTerminated(success, -1, null);
        }
    }

    @Override
    public String getRemoteDisplayName() {
        return null;
    }

    @Override
    public boolean isImageShare() {
        return false;
    }
}
