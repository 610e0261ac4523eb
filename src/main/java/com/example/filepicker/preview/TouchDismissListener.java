/*
 * Closes the parent preview's dialog on any touch of the video view; returning true consumes the
 * event, so the view does not handle it further.
 */
package com.example.filepicker.preview;

import android.view.MotionEvent;
import android.view.View;

class TouchDismissListener implements View.OnTouchListener {
    final MediaPreviewDialog parent;
    TouchDismissListener(MediaPreviewDialog parent){
        this.parent = parent;
    }
    public boolean onTouch(View view, MotionEvent motionEvent) {
        parent.dialog.dismiss();
        return true;
    }
}
