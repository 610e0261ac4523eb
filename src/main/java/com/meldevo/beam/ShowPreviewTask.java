/*
 * Turns a Uri string into a file path with MediaTools and opens PreviewActivity on that path. It
 * uses the confirmation activity and its shared Uri list.
 */
package com.meldevo.beam;

import android.net.Uri;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.tool.MediaTools;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class ShowPreviewTask extends RunnableTask {
    final FileTransferConfirmationActivity activity;
    final String path;

    ShowPreviewTask(FileTransferConfirmationActivity activity, String path) {
      this.activity = activity;
      this.path = path;
    }

    @Override
    public void doRun() {
      Uri uri = Uri.parse(path);
      // The preview receives this resolved path, not the raw string in path, which is only logged.
      String uriFilePath = MediaTools.getPath(ActivityTracker.getAppContext(), uri);
      Log.log("FileTransferConfirmationActivity: onActivityResult: uriFilePath=", uri.getPath(), ", filePath=",
          path);

      PreviewActivity.show(activity,
          149750 /* request code */,
          uriFilePath, true, FileTransferConfirmationActivity.sharedUris);
    }
  }
