package com.meldevo.beam;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds touches to a gesture detector; horizontal flings flip between the front and back panels.
 */
public class ProbesTouchListener implements View.OnTouchListener {
    final ProbesActivity activity;
    private final GestureDetector detector;


    public ProbesTouchListener(ProbesActivity a, Context c) {
        activity = a;
        detector = new GestureDetector(c, new ProbesFlingListener(this));
    }

    /**
     * Each flip method does nothing when already on that side, so repeated flings in one direction
     * flip only once.
     */
    public void pauseProbe() {
        if (activity.showingBack) {
            activity.flipPanels(activity.backPanel, activity.frontPanel, 400);
            activity.showingBack = false;
        }
    }

    public void resumeProbe() {
        if (!activity.showingBack) {
            activity.flipPanels(activity.frontPanel, activity.backPanel, 400);
            activity.showingBack = true;
        }
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.detector.onTouchEvent(motionEvent);
    }
}
