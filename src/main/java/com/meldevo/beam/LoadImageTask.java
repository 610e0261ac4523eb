/*
 * Copies a picked image URI into a local file, downscales it and hands the bitmap to the fragment.
 * The bitmap is wrapped in ShowPickedImageTask and posted through the fragment's handler, so
 * onPictureLoaded runs on that handler's thread.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class LoadImageTask extends RunnableTask {
  final OutTheBoxPermissionsFragment fragment;
  final Uri uri;

  LoadImageTask(OutTheBoxPermissionsFragment fragment, Uri uri) {
    this.fragment = fragment;
    this.uri = uri;
  }

  @Override
  public void doRun() {
    try {
      String path = UiCommons.copyContentToFile(fragment.getActivity(), uri);
      Log.log("WizardPersonalInfoFragment", " onActivityResult: selected path=",  path);
      if (path != "") {
        Bitmap selectedBitmap = ActivityTracker.resizeImageFile(path);
        fragment.handler.post(new ShowPickedImageTask(this, selectedBitmap));
      }
    } catch (Exception exception) {
      fragment.showMessage(ActivityTracker.getCurrentActivity(), fragment.getString(R.string.dialog_error), fragment.getString(R.string.filetransfer_sent_file_failed));
    } finally {
      // Runs on success, on failure and when no bitmap is posted, so the progress dialog never
      // stays up.
      fragment.hideProgressDialog();
    }
  }
}
