/*
 * Handles the result of preparing a file to send from the preview. Cancelling finishes the
 * activity. A ready file is logged with its formatted size, then passed to the activity's sendFile
 * as a single-path array.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;

import java.io.File;

class PreviewTransferCallback implements  com.meldevo.avatar.SendFileCallback {
    final FileTransferActivity activity;
    PreviewTransferCallback(FileTransferActivity activity){
        this.activity=activity;
    }

    /**
     * called when the file could no longer be sent
     */
    @Override
    public void onCancelled() {
        activity.finish();
        Log.log(activity.tag, " onFileReadyToAborded REQUEST_CODE_PREVIEW");
    }
    /**
     * called when the file is ready to be sent
     */
    @Override
    public void onFileReady(com.meldevo.avatar.FileSender fileSender) {

        // File.length returns 0 when the file does not exist, so the logged size is then computed
        // from 0.
        String fileSizeStr = UiCommons.formatFileSize(new File(fileSender.filePath).length());

        Log.log(activity.tag, " onFileReadyToBeSent REQUEST_CODE_PREVIEW");
        Log.log(activity.tag, " onFileReadyToBeSent filesize sent=", fileSizeStr);
        activity.sendFile(activity.remoteUris, new String[] { fileSender.filePath });
    }
}
