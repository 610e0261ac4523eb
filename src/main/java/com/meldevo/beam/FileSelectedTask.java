/*
 * Turns a content Uri chosen by the user into the fragment's new avatar. It copies the content to
 * a file, loads that file as a resized bitmap, and passes the bitmap to saveAvatar. Any exception
 * becomes an error dialog on the current activity. The progress dialog is dismissed in every case.
 */
package com.meldevo.beam;

import android.graphics.Bitmap;
import android.net.Uri;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class FileSelectedTask extends RunnableTask {
    final ProfileListFragment screen;
    final Uri uri;

    FileSelectedTask(ProfileListFragment screen, Uri uri) {
        this.screen = screen;
        this.uri = uri;
    }

    @Override
    public void doRun() {
        try {
            String filePath = UiCommons.copyContentToFile(screen.getActivity(), uri);
            Log.log("FiletransferActivity: selected path = ", filePath);
            if(filePath != ""){
                Bitmap myBitmap = ActivityTracker.resizeImageFile(filePath);
                screen.saveAvatar(myBitmap);
            }
        } catch (Exception e) {
            // Catches every Exception, including those from copying, resizing and saveAvatar, and
            // reports each one with the file-transfer failure text.
            ActivityTracker.showDialog(ActivityTracker.getCurrentActivity()
                    , screen.getString(R.string.dialog_error)
                    , screen.getString(R.string.filetransfer_sent_file_failed), true);
        } finally {
            // Placed in finally, so the progress dialog closes after success, a skipped path, or
            // an exception.
            screen.dismissProgressDialog();
        }
    }
}
