/*
 * Thread that copies a Uri's content into a local file and hands the path to
 * FileTransferActivity's preprocessFile, in the same way as UriPathLoader. Any exception shows an
 * error dialog on the current activity instead.
 */
package com.meldevo.beam;

import android.net.Uri;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class UriPathLoaderThread extends Thread {
    final FileTransferActivity activity;
    final Uri uri;

    UriPathLoaderThread(FileTransferActivity activity, Uri uri) {
      this.activity = activity;
      this.uri = uri;
    }

    @Override
    public void run() {
      try {
          String path = UiCommons.copyContentToFile(activity.getContext(), uri);
          Log.log("FileTransferActivity: isLiveUri: selected path = ", path);
          if (!path.equals("")) {
              activity.preprocessFile(path);
          }
      } catch (Exception e) {
          FileTransferActivity.showErrorDialog(ActivityTracker.getCurrentActivity(), activity.getString(R.string.dialog_error), 
        		  activity.getString(R.string.filetransfer_sent_file_failed));
      } finally {
          // Runs in finally, so the progress dialog closes after success, an empty path or an
          // exception.
          activity.dismissProgressDialog();
      }
    }
  }
