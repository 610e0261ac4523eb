/*
 * Receives the outcome of preparing a file to send. Cancelling closes the activity. A ready file
 * opens the transfer confirmation screen with the activity's remote uris, the prepared file path
 * and the activity's action.
 */
package com.meldevo.beam;

import com.meldevo.avatar.SendFileCallback;
import com.meldevo.avatar.FileSender;
import com.meldevo.utils.Log;

class FileTransferCallback implements SendFileCallback {
    final FileTransferActivity activity;
    FileTransferCallback(FileTransferActivity activity){
        this.activity=activity;
    }

    @Override
    public void onCancelled() {
        activity.finish();
    }

    @Override
    public void onFileReady(FileSender fileSender) {
        Log.log("onFileReadyToBeSent:");
        FileTransferConfirmationActivity.launch(
                activity, activity.remoteUris, fileSender.filePath
                , 4, activity.action,false);
    }
}
