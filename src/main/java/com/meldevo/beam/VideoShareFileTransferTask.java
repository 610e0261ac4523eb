/*
 * Holds an incoming file transfer's service and file info and, when run, passes both to the
 * activity's acceptImageShare, so acceptance can be posted as a task.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

import oblafen.ft2.FileTransferInfo;
import oblafen.ft2.FileTransferService;

class VideoShareFileTransferTask extends RunnableTask {
    final VideoShareActivity activity;
    final FileTransferService transfer;
    final FileTransferInfo fileInfo;

    VideoShareFileTransferTask(final VideoShareActivity activity,
                               final FileTransferService transfer,
                               final FileTransferInfo fileInfo) {
        this.activity = activity;
        this.transfer = transfer;
        this.fileInfo = fileInfo;
    }

    @Override
    public void doRun() {
        activity.acceptImageShare(transfer, fileInfo);
    }
}
