/*
 * Runnable that copies a Uri's content into a local file for FileTransferActivity and passes the
 * path to preprocessFile. If the copy fails, an error dialog appears on the current activity. The
 * progress dialog is closed whatever the outcome.
 */
package com.meldevo.beam;

import android.net.Uri;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class UriPathLoader implements Runnable {
    final FileTransferActivity activity;
    final Uri uri;

    UriPathLoader(FileTransferActivity activity, Uri uri) {
      this.activity = activity;
      this.uri = uri;
    }

    @Override
    public void run() {
      try {
          String path = UiCommons.copyContentToFile(activity.getContext(), uri);
          Log.log("FileTransferActivity: selected path = ", path);
          // A copy that yields an empty path skips preprocessing and shows no error.
          if (!path.equals("")) {
              activity.preprocessFile(path);
          }
      } catch (Exception e) {
          FileTransferActivity.showErrorDialog(ActivityTracker.getCurrentActivity(), activity.getString(R.string.dialog_error), 
        		  activity.getString(R.string.filetransfer_sent_file_failed));
      } finally {
          activity.dismissProgressDialog();
      }
    }
  }
