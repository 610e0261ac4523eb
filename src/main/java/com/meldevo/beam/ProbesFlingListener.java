package com.meldevo.beam;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ProbesFlingListener extends GestureDetector.SimpleOnGestureListener {
    final ProbesTouchListener owner;

    ProbesFlingListener(ProbesTouchListener probesTouchListener) {
        owner = probesTouchListener;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float xVelo, float yVelo) {
        try {
            float yDiff = event2.getY() - event1.getY();
            float xDiff = event2.getX() - event1.getX();
            // The larger axis decides the gesture. Distance and velocity must both exceed 100, so
            // a 150-pixel drag at 80 per second is ignored.
            if (Math.abs(xDiff) > Math.abs(yDiff)) {
                if (Math.abs(xDiff) > 100 && Math.abs(xVelo) > 100) {
                    // A rightward fling shows the front panel; a leftward fling shows the back
                    // panel.
                    if (xDiff > 0) {
                        owner.pauseProbe();
                    } else {
                        owner.resumeProbe();
                    }
                }
            } else if (Math.abs(yDiff) > 100 && Math.abs(yVelo) > 100) {
                if (yDiff > 0) {
                    owner.onSwipeDown();
                } else {
                    owner.onSwipeUp();
                }
            }
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // The detector reports later flings only if onDown returns true.
        return true;
    }
}
