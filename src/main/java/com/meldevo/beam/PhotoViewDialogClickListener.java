/*
 * Handles any button of a dialog by dismissing that dialog and then finishing the given
 * PhotoViewActivity.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class PhotoViewDialogClickListener implements DialogInterface.OnClickListener {
    final PhotoViewActivity activity;

    PhotoViewDialogClickListener(PhotoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
