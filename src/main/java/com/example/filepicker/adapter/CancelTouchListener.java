/*
 * Touch listener that, once a press ends by release, cancel or an outside touch, hides the
 * adapter's selectionTracker preview and lets the parent list intercept touches again.
 */
package com.example.filepicker.adapter;

import android.view.MotionEvent;
import android.view.View;

class CancelTouchListener implements View.OnTouchListener {
    final FileAdapter adapter;

    CancelTouchListener(FileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            adapter.selectionTracker
                    .hide(adapter.context, view);
            view.getParent().
                    requestDisallowInterceptTouchEvent(false);
        }
        // Returning false leaves the event unconsumed, so the view's own click and long-click
        // handling still runs.
        return false;
    }
}
