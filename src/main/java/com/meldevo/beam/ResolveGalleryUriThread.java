/*
 * Worker thread that copies a live image URI's content to a local file, loads it and saves it as
 * the avatar; ProfileAvatarEditHelper starts it for URIs that UiCommons.isLiveUri accepts. It owns
 * the loading dialog's lifetime, since its finally block posts the dismissal whatever the outcome.
 */
package com.meldevo.beam;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

final class ResolveGalleryUriThread extends Thread {
    final Fragment fragment;
    final Uri uri;
    final ProgressDialog progressDialog;

    ResolveGalleryUriThread(Fragment f, Uri uri, ProgressDialog dialog) {
        this.fragment = f;
        this.uri = uri;
        this.progressDialog = dialog;
    }

    public void run() {
        try {
            String selectedPath = UiCommons.copyContentToFile(fragment.getActivity(), uri);

            Log.log("ProfileAvatarEditHelper: selected path google= ", selectedPath);

            // With an empty path, nothing is saved and no error is shown.
            if (!TextUtils.isEmpty(selectedPath)) {
                Bitmap image = ActivityTracker.loadBitmap(selectedPath);
                ProfileAvatarEditHelper.saveAvatar(image);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ProfileAvatarEditHelper.showErrorDialog(ActivityTracker.getCurrentActivity(), fragment.getString(R.string.dialog_error),
                    fragment.getString(R.string.filetransfer_sent_file_failed));
        } finally {
            // Posts through the fragment's activity, while the error alert above uses the
            // tracker's current activity.
            ProfileAvatarEditHelper.dismissDialog(fragment.getActivity(), progressDialog);
        }
    }
}
