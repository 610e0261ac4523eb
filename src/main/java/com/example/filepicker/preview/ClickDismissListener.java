/*
 * Closes the parent preview's dialog on any click of the view that configureDismissal attaches it
 * to.
 */
package com.example.filepicker.preview;

import android.view.View;

class ClickDismissListener implements View.OnClickListener {
    final MediaPreviewDialog parent;
    ClickDismissListener(MediaPreviewDialog parent){
        this.parent = parent;
    }
    public void onClick(View view) {
        parent.dialog.dismiss();
    }
}
