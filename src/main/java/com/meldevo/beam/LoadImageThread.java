/*
 * Does the same copy, resize and post work as LoadImageTask, but as a plain Thread, and posts
 * ShowLoadedImageTask instead.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class LoadImageThread extends Thread {
  final OutTheBoxPermissionsFragment fragment;
  final Uri uri;

  LoadImageThread(OutTheBoxPermissionsFragment fragment, Uri uri) {
    this.fragment = fragment;
    this.uri = uri;
  }

  @Override
  public void run() {
    String path;
    try {
      path = UiCommons.copyContentToFile(fragment.getActivity(), uri);
      Log.log("WizardPersonalInfoFragment", " onActivityResult: selected path = ",  path);
      if (path != "") {
        Bitmap selectedBitmap = ActivityTracker.resizeImageFile(path);
        fragment.handler.post(new ShowLoadedImageTask(this, selectedBitmap));
      }
    } catch (Exception exception) {
      // An exception from the copy or resize shows an error dialog on the tracked current
      // activity, not on the fragment's own activity.
      fragment.showMessage(ActivityTracker.getCurrentActivity(), fragment.getString(R.string.dialog_error), fragment.getString(R.string.filetransfer_sent_file_failed));
    } finally {
      fragment.hideProgressDialog();
    }
  }
}
