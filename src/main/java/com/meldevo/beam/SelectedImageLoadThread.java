/*
 * Background thread that copies the picked image content into a file, resizes it and saves it as
 * the avatar. Any exception shows an error alert, and the progress dialog is dismissed on every
 * path.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class SelectedImageLoadThread extends Thread {
  private final Uri imageUri;
  private final ProfileListFragment screen;

  SelectedImageLoadThread(ProfileListFragment screen, Uri imageUri) {
    this.screen = screen;
    this.imageUri = imageUri;
  }

  @Override
  public void run() {
    try {
      String selectedPath = UiCommons.copyContentToFile(screen.getActivity(),
          imageUri);
      Log.log("FileTransferActivity: selected path = ", selectedPath);

      if (selectedPath != "") {
        Bitmap b = ActivityTracker.resizeImageFile(selectedPath);
        screen.saveAvatar(b);
      }
    } catch (Exception e) {
      // The alert goes to whichever activity is current when the failure happens, which may not be
      // the screen's own.
      ActivityTracker.showAlertDialog(ActivityTracker.getCurrentActivity(),
          screen.getString(R.string.dialog_error),
          screen.getString(R.string.filetransfer_sent_file_failed), true);
    } finally {
      // finally runs after both success and failure, so dismissal is always requested.
      screen.dismissProgressDialog();
    }
  }
}
