/*
 * Thread that copies a Uri's content into a local file. If the path is non-empty and not yet in
 * the confirmation activity's file list, it posts AddFileTask to the UI thread to process it. Any
 * exception prints a stack trace and shows an error alert on the current activity.
 */
package com.meldevo.beam;

import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class ConfirmUriLoaderThread extends Thread {
    final FileTransferConfirmationActivity activity;
    final Uri uri;

    ConfirmUriLoaderThread(FileTransferConfirmationActivity activity, Uri uri) {
      this.activity = activity;
      this.uri = uri;
    }

    @Override
    public void run() {
      try {
    	  final String path = UiCommons.copyContentToFile(
    	        activity.getContext(), uri);
    	    Log.log("FileTransferConfirmationActivity: onActivityResult: selected path = ", path);

    	    // skip files that are already in the list
    	    if (!TextUtils.isEmpty(path) && !activity.filesAdapter.filePaths.contains(path)) {
    	    	ActivityTracker.getCurrentActivity().runOnUiThread(new AddFileTask(this, path));
    	    }
      } catch (Exception e) {
    	  e.printStackTrace();
    	  ActivityTracker.showAlertDialog(ActivityTracker.getCurrentActivity(), activity.getString(R.string.dialog_error),
				    activity.getString(R.string.filetransfer_sent_file_failed), false);
      } finally {
          // Runs in finally, so progress is dismissed whichever way the copy ends.
          activity.dismissProgress();
      }
    }
  }
