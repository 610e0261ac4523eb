/*
 * Tracks the image-share transfers exchanged with one remote party and keeps a view per transfer
 * in step with its state. The host calls onStart to register with the transfer stack and onStop to
 * unregister, and onResume rescans the stack's ongoing transfers to add those that qualify. Stack
 * callbacks only post tasks to handler, so holders is read and changed on the handler's thread.
 * Each holder ties a transfer id to a view made by viewFactory; refreshState maps the stack's
 * state onto that view and hands finished views back to the factory.
 */
package com.meldevo.beam.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.meldevo.beam.app.BeamApp;
import com.meldevo.beam.app.CallInfo;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.OblafenController;
import com.meldevo.portal.controllers.VoiceCallHandler;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

import java.io.File;
import java.util.ArrayList;

import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferListener;
import oblafen.ft2.FileTransferService;
import oblafen.ft2.LocationShareInfo;

public class FileTransferController implements FileTransferListener {
    private final FileTransferService transferManager;
    private final String remoteUri;
    private final Handler handler;
    /**
     * One entry per shown transfer; addFileTransfer keeps ids unique, and entries leave through
     * removeFileTransfer or refreshState's missing-info case.
     */
    private final ArrayList<FileTransferHolder> holders = new ArrayList(3);
    private final FileTransferViewFactory viewFactory;
    /**
     * Picks which check in shouldDisplay excludes transfers handled elsewhere: the voice call
     * handler when set, otherwise the current call.
     */
    private boolean started;

    public static class FileTransferHolder {
        public String ftId;
        public FileTransferView view;
        /**
         * Set once a terminal state has been handled, so later refreshes neither show the result
         * nor remove the view again.
         */
        boolean finished;

        @Override
        public boolean equals(Object o) {
            return this.ftId.equals(o);
        }
    }

    public interface FileTransferView {
        int getProgress();

        void showInProgress(FileTransferInfo fileTransferInfo);

        View getView();

        void showFailed(FileTransferInfo fileTransferInfo);

        void showPending(FileTransferInfo fileTransferInfo);

        void showCompleted(FileTransferInfo fileTransferInfo);

        void showAccepted(FileTransferInfo fileTransferInfo);

        void updateProgress(FileTransferInfo fileTransferInfo);
    }

    public interface FileTransferViewFactory {
        FileTransferView makeNewFileTransferView(FileTransferInfo fileTransferInfo);

        void removeFileTransferView(FileTransferView fileTransferView, String ftId);
    }

    /**
     * Posted to handler so the state redraw runs on the handler's thread.
     */
    class RefreshStateTask extends RunnableTask {
        private final String fileTransferId;

        RefreshStateTask(String fileTransferId) {
            this.fileTransferId = fileTransferId;
        }

        @Override
        public void doRun() {
            refreshState(this.fileTransferId);
        }
    }

    class RefreshProgressTask extends RunnableTask {
        private final String fileTransferId;
        private final double currentSize;

        RefreshProgressTask(String fileTransferId, double currentSize) {
            this.fileTransferId = fileTransferId;
            this.currentSize = currentSize;
        }

        @Override
        public void doRun() {
            FileTransferHolder row = findHolder(this.fileTransferId);
            // Refreshes only when the whole part of currentSize differs from the view's progress,
            // e.g. 41.7 against a shown 41 does nothing, while 42.0 refreshes.
            if (row != null && ((int) this.currentSize) != row.view.getProgress()) {
                refreshProgress(this.fileTransferId);
            }
        }
    }

    /**
     * transferManager is fetched once here; cancelAll and hasOngoingOutgoingTransfer return early
     * when it is null.
     */
    public FileTransferController(String remoteUri, Handler handler, FileTransferViewFactory viewFactory) {
        this.remoteUri = remoteUri;
        this.transferManager = OblafenController.getInstance().getFileTransferService();
        this.handler = handler;
        this.viewFactory = viewFactory;
    }

    public void setStarted() {
        this.started = true;
    }

    public void onStart() {
        Log.log(new Object[]{"FileTransferController: onStart: "});
        // Registering comes first, then refreshAllStates catches up on changes made while stopped.
        OblafenController.getInstance().getFt2().addListener(this);
        refreshAllStates();
    }

    public void onStop() {
        Log.log(new Object[]{"FileTransferController: onStop: "});
        OblafenController.getInstance().getFt2().removeListener(this);
    }

    public void onResume() {
        Log.log(new Object[]{"FileTransferController: onResume: "});
        refreshOngoingImageShareList();
    }

    /** Other names the call screens use for onStart/onStop/onResume/hasOngoingOutgoingTransfer. */
    public void start() {
        onStart();
    }

    public void stop() {
        onStop();
    }

    public boolean isSending() {
        return hasOngoingOutgoingTransfer();
    }

    /**
     * Cancels every held transfer that is outgoing and not finished.
     */
    public void cancelAll() {
        if (this.transferManager == null) {
            return;
        }
        // Loops over a copy of holders, so changes to the list while cancelling don't disturb the
        // iteration; incoming and finished transfers are left alone.
        for (FileTransferHolder item : new ArrayList<FileTransferHolder>(this.holders)) {
            FileTransferInfo info = this.transferManager.getFileTransferInfo(item.ftId);
            if (info != null && info.isOutgoing && !info.isFinished()) {
                this.transferManager.cancel(item.ftId);
            }
        }
    }

    private void refreshOngoingImageShareList() {
        Log.log(new Object[]{"FileTransferController: refreshOngoingImageShareList: "});
        // Nothing is added unless the controller reports ready and has a file transfer service.
        if (OblafenController.isReady()) {
            FileTransferService rcs = OblafenController.getInstance().getFileTransferService();
            if (rcs != null) {
                String[] ongoingList = rcs.getOngoingFileTransferList();
                if (ongoingList != null) {
                    int length = ongoingList.length;
                    for (int i = 0; i < length; i++) {
                        FileTransferInfo info = rcs.getFileTransferInfo(ongoingList[i]);
                        // addFileTransfer skips ids already held, so rescanning on each resume or
                        // state change adds no duplicates.
                        if (shouldDisplay(info)) {
                            addFileTransfer(info);
                        }
                    }
                }
            }
        }
    }

    // Ongoing image shares with the remote party that are not already handled elsewhere
    private boolean shouldDisplay(FileTransferInfo info) {
        boolean match;
        // Both branches apply the same rules and differ only in how a transfer owned elsewhere is
        // detected; when not started, having no current call means nothing is shown.
        if (this.started) {
            if (info == null || !info.isImageShare || !this.remoteUri.equals(info.remoteUri)
                    || VoiceCallHandler.getInstance().hasOngoingFileTransfer(info.ftId)) {
                return false;
            }
            if (info.isOutgoing) {
                // Outgoing transfers show while underway: active, pending, queued or accepting.
                // Incoming ones show while active or once successful, so a received image stays
                // listed; an incoming transfer in STATE_PENDING is not shown.
                if (info.state == FileTransferInfo.STATE_ACTIVE || info.state == FileTransferInfo.STATE_PENDING || info.state == FileTransferInfo.STATE_QUEUED || info.state == FileTransferInfo.STATE_ACCEPTING) {
                    match = true;
                } else {
                    match = false;
                }
                return match;
            } else if (info.state == FileTransferInfo.STATE_ACTIVE || info.state == FileTransferInfo.STATE_SUCCESSFUL) {
                return true;
            } else {
                return false;
            }
        } else {
            CallInfo call = BeamApp.getAppManager().getCurrentCall();
            if (info == null || call == null || call.hasOngoingTransfer(info.ftId) || !info.isImageShare
                    || !this.remoteUri.equals(info.remoteUri)) {
                return false;
            }
            if (info.isOutgoing) {
                if (info.state == FileTransferInfo.STATE_ACTIVE || info.state == FileTransferInfo.STATE_PENDING || info.state == FileTransferInfo.STATE_QUEUED || info.state == FileTransferInfo.STATE_ACCEPTING) {
                    match = true;
                } else {
                    match = false;
                }
                return match;
            } else if (info.state == FileTransferInfo.STATE_ACTIVE || info.state == FileTransferInfo.STATE_SUCCESSFUL) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void addFileTransfer(FileTransferInfo info) {
        Log.logToSinks("FileTransferController: addFileTransfer: ftId=", info.ftId);
        // The holder goes into holders before refreshState runs, because refreshState finds it by
        // id and does nothing without it; the view is made just before for the same reason.
        if (findHolder(info.ftId) == null) {
            FileTransferHolder newRow = new FileTransferHolder();
            newRow.ftId = info.ftId;
            this.holders.add(newRow);
            newRow.view = this.viewFactory.makeNewFileTransferView(info);
            refreshState(info.ftId);
        }
    }

    /**
     * Accepts an incoming image share into the file-transfer folder under a unique name, then
     * shows its progress like the other held transfers.
     */
    public void acceptShareRequest(Context context, FileTransferInfo info, String msgId) {
        Log.logToSinks("FileTransferController: acceptShareRequest: ftId=", info.ftId, ", msgId=", msgId);
        String folder = BeamApp.getInstance().getFtFolderPath();
        new File(folder).mkdirs();
        // Prefers the sender's file name, else the name derived from the incoming path;
        // generateUniqueFileName then picks a name free in the folder.
        String name = info.filename != null ? info.filename : ActivityTracker.getFileName(info.filepath);
        String path = folder + ActivityTracker.generateUniqueFileName(folder, name);
        this.transferManager.acceptIncoming(info.ftId, path);
        addFileTransfer(info);
    }

    public boolean hasOngoingOutgoingTransfer() {
        if (!(this.transferManager == null || this.holders == null)) {
            for (FileTransferHolder item : this.holders) {
                FileTransferInfo info = this.transferManager.getFileTransferInfo(item.ftId);
                // Returns on the first outgoing transfer that isn't finished; an empty holders
                // list gives false.
                if (info != null && info.isOutgoing && !info.isFinished()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeFileTransfer(String ftId) {
        FileTransferHolder row = findHolder(ftId);
        if (row != null) {
            // Compares references with ==, so exactly this holder leaves the list;
            // List.remove(Object) would go through FileTransferHolder.equals instead.
            for (int i = 0; i < this.holders.size(); i++) {
                if (this.holders.get(i) == row) {
                    this.holders.remove(i);
                    break;
                }
            }
            // The view is handed back to the factory after the holder is gone.
            this.viewFactory.removeFileTransferView(row.view, ftId);
        }
    }

    private void refreshAllStates() {
        for (FileTransferHolder holder : this.holders) {
            refreshState(holder.ftId);
        }
    }

    private void refreshState(String ftId) {
        Log.logToSinks("FileTransferController: refreshState: ftId=", ftId);
        FileTransferHolder row = findHolder(ftId);
        if (row != null) {
            FileTransferInfo info = this.transferManager.getFileTransferInfo(ftId);
            // The stack no longer knows this id, so its holder and view are dropped.
            if (info == null) {
                removeFileTransfer(ftId);
                return;
            }
            Log.logToSinks("FileTransferController: refreshState: ftId=", ftId, ", state=", Integer.valueOf(info.state));
            FileTransferView p = row.view;
            // QUEUED shows as pending, ACTIVE and ACCEPTING as in progress, and PENDING as
            // accepted.
            if (info.state == FileTransferInfo.STATE_QUEUED) {
                p.showPending(info);
            } else if (info.state == FileTransferInfo.STATE_ACTIVE || info.state == FileTransferInfo.STATE_ACCEPTING) {
                p.showInProgress(info);
            } else if (info.state == FileTransferInfo.STATE_PENDING) {
                p.showAccepted(info);
            } else if (!row.finished) {
                row.finished = true;
                if (info.state == FileTransferInfo.STATE_SUCCESSFUL) {
                    p.showCompleted(info);
                    this.viewFactory.removeFileTransferView(p, ftId);
                } else if (info.state == FileTransferInfo.STATE_FAILED) {
                    p.showFailed(info);
                    this.viewFactory.removeFileTransferView(p, ftId);
                }
            }
        }
    }

    /**
     * Linear search by id, returning null when absent; ftId must not be null.
     */
    private FileTransferHolder findHolder(String ftId) {
        for (FileTransferHolder item : this.holders) {
            if (ftId.equals(item.ftId)) {
                return item;
            }
        }
        return null;
    }

    public void onFileTransferProgress(String ftId, double currentSize) {
        Log.logToSinks("FileTransferController: onFileTransferProgress: ftId=", ftId);
        // The holder is looked up on the handler's thread, the one that adds and removes holders.
        this.handler.post(new RefreshProgressTask(ftId, currentSize));
    }

    final void refreshProgress(String ftId) {
        FileTransferInfo info;
        FileTransferHolder row = findHolder(ftId);
        // Skips the update when the holder is gone or the stack no longer has the transfer.
        if (!(row == null || (info = this.transferManager.getFileTransferInfo(ftId)) == null)) {
            row.view.updateProgress(info);
        }
    }

    public void onFileTransferStateChanged(String ftId) {
        Log.logToSinks("FileTransferController: onFileTransferStateChanged: ftId=", ftId);
        // A transfer that now qualifies is added first; the posted task then redraws its
        // state. Both run on the handler's thread: this callback comes on the stack's, and adding
        // makes the transfer's view.
        this.handler.post(this::refreshOngoingImageShareList);
        this.handler.post(new RefreshStateTask(ftId));
    }

    public void onFileTransferComplete(String ftId, boolean success, int reason) {
        Log.logToSinks("FileTransferController: onFileTransferComplete: ftId=", ftId, ", isSucessful=",
                Boolean.valueOf(success), ", errorCode=", Integer.valueOf(reason));
        // The info is read here only to log its error code; the redraw is posted like the other
        // callbacks.
        FileTransferInfo info = this.transferManager.getFileTransferInfo(ftId);
        if (info != null) {
            Log.logToSinks("FileTransferController: onFileTransferComplete: errorCode=", Integer
                    .valueOf(info.errorCode));
        }
        this.handler.post(new RefreshStateTask(ftId));
    }

    public void onIncomingFileTransfer(String ftId) {
        Log.logToSinks("FileTransferController: onIncomingFileTransfer: ftId=", ftId);
        // Has an effect only if a holder already exists for this id, since refreshState ignores
        // unknown ids.
        this.handler.post(new RefreshStateTask(ftId));
    }

    /**
     * The location and failure callbacks do nothing in this controller.
     */
    public void onLocationShareReceived(LocationShareInfo info) {
    }

    public void onLocationPullReceived(String uri, String requestId) {
    }

    public void onFileTransferFailed(String uri) {
    }
}
