/*
 * A dismiss listener that does nothing; showDocument installs it, so closing a document preview
 * runs no cleanup.
 */
package com.example.filepicker.preview;

import android.content.DialogInterface;

class NoOpDismissListener implements DialogInterface.OnDismissListener {
    final MediaPreviewDialog parent;
    NoOpDismissListener(MediaPreviewDialog parent){
        this.parent = parent;
    }
    public void onDismiss(DialogInterface dialogInterface) {

    }
}
