/*
 * When a press ends by release, cancel or an outside touch, calls the selectionTracker's
 * hideAndStopPlayer for the touched view, then lets the parent list intercept touches again.
 */
package com.example.filepicker.adapter;

import android.view.MotionEvent;
import android.view.View;

class ReleaseTouchListener implements View.OnTouchListener {
    final FileAdapter adapter;
    ReleaseTouchListener(FileAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_OUTSIDE) {

            adapter.selectionTracker
                    .hideAndStopPlayer(adapter.context, view);
            view.getParent().
                    requestDisallowInterceptTouchEvent(false);
        }
        // Returning false keeps the event flowing to the view's own click and long-click handling.
        return false;
    }
}
