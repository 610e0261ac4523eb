/*
 * Gives press feedback by shrinking a row's thumbnail to 90% on touch down and restoring full size
 * on release or cancel, each over 100 ms. On release it also hides the selectionTracker preview
 * and lets the parent intercept touches again.
 */
package com.example.filepicker.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.technologyservices.cme.R;

class ScaleTouchListener implements View.OnTouchListener {
    /**
     * This is the row view given at construction; the thumbnail is looked up here, not in the
     * touched view that onTouch receives.
     */
    final View view;
    final FileAdapter adapter;

    ScaleTouchListener(FileAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View img = this.view.findViewById(R.id.thumbnail_command);
            img.animate().scaleX((float) 0.9).scaleY((float) 0.9).setDuration(100).start();
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            View img = this.view.findViewById(R.id.thumbnail_command);
            img.animate().scaleX(1).scaleY(1)
                    .setDuration(100).start();
            // Unlike the scaling, hiding the preview and releasing the parent's intercept use the
            // touched view passed to onTouch.
            adapter.selectionTracker
                    .hideAndStop(adapter.context, view);
            view.getParent().
                    requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }
}
