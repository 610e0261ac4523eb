/*
 * Runnable that copies the content behind a Uri into a local file. If the path is non-empty and
 * not already in the confirmation activity's file list, it posts PreviewFileTask to the UI thread.
 * Any exception prints a stack trace and shows an error alert.
 */
package com.meldevo.beam;

import android.net.Uri;
import android.text.TextUtils;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class ConfirmUriLoader implements Runnable {
    final FileTransferConfirmationActivity activity;
    final Uri uri;

    ConfirmUriLoader(FileTransferConfirmationActivity activity, Uri uri) {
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
    	        // This code runs off the UI thread, so the preview is posted to whichever activity
    	        // is current.
    	        ActivityTracker.getCurrentActivity().runOnUiThread(new PreviewFileTask(this, path));
    	    }
      } catch (Exception e) {
    	  e.printStackTrace();
    	  ActivityTracker.showAlertDialog(ActivityTracker.getCurrentActivity(), activity.getString(R.string.dialog_error),
				    activity.getString(R.string.filetransfer_sent_file_failed), false);
      } finally {
          // In finally, so the progress indicator is cleared on success, duplicate or failure.
          activity.dismissProgress();
      }
    }
  }
