/*
 * Copies the content behind an image URI to a local file, loads it as a bitmap and saves it as the
 * avatar. ProfileAvatarEditHelper runs it on a plain Thread when no cursor came back for the
 * picked URI. The loading dialog it receives is closed in the finally block through dismissDialog,
 * whatever the outcome.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

final class ResolveGalleryUriTask extends RunnableTask {
    final Fragment fragment;
    final Uri uri;
    final ProgressDialog progressDialog;

    ResolveGalleryUriTask(Fragment f, Uri uri, ProgressDialog dialog) {
        this.fragment = f;
        this.uri = uri;
        this.progressDialog = dialog;
    }

    public void doRun() {
        String selectedPath;
        try {
            selectedPath = UiCommons.copyContentToFile(fragment.getActivity(), uri);

            Log.log("ProfileAvatarEditHelper: selected path2 = ", selectedPath);

            // A null or empty path ends the task without saving and without an error alert.
            if (!TextUtils.isEmpty(selectedPath)) {
                Bitmap image = ActivityTracker.loadBitmap(selectedPath);
                ProfileAvatarEditHelper.saveAvatar(image);
            }
        } catch (Exception e) {
            e.printStackTrace();

            // The alert goes to the activity that ActivityTracker reports as current, and that
            // activity finishes when the alert is acknowledged.
            ProfileAvatarEditHelper.showErrorDialog(ActivityTracker.getCurrentActivity(), fragment.getString(R.string.dialog_error),
                    fragment.getString(R.string.filetransfer_sent_file_failed));
        } finally {
            ProfileAvatarEditHelper.dismissDialog(fragment.getActivity(), progressDialog);
        }
    }
}
