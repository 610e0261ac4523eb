/*
 * Gesture callback that classifies a fling by its dominant axis and reports it to the card's
 * gesture listener as one of four swipe directions.
 */
package com.meldevo.beam;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ContactCardFlingDetector extends GestureDetector.SimpleOnGestureListener {

    final ContactCardGestureListener gesture;
    ContactCardFlingDetector(ContactCardGestureListener contactCardGestureListener) {
        this.gesture = contactCardGestureListener;
    }

    /**
     * Distance is compared in pixels between the down and up events, and velocity in pixels per
     * second as GestureDetector reports it.
     */
    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any exception, for example from a missing start event, is swallowed so it does not reach
        // the caller.
        try {
            float diffAbs_y = e2.getY() - e1.getY();
            float diffAbs_x = e2.getX() - e1.getX();

            // The horizontal axis wins only when it is strictly larger; a tie such as 150 by 150
            // is treated as vertical.
            if (Math.abs(diffAbs_x) > Math.abs(diffAbs_y)) {

                // Both distance and speed must exceed 100: a 150 px right fling at 80 px/s is
                // ignored, while the same fling at 300 px/s becomes onSwipeRight.
                if (Math.abs(diffAbs_x) <= SWIPE_MIN_DISTANCE || Math.abs(velocityX) <= SWIPE_THRESHOLD_VELOCITY )
                {
                    //left or right sweep too short or too slow to trigger fling event.
                } else if (diffAbs_x > 0 ) {
                    gesture.onSwipeRight();
                } else {
                    gesture.onSwipeLeft();
                }
            }else {
                //y coordinate movement listener
                if (Math.abs(diffAbs_y) <= SWIPE_MIN_DISTANCE || Math.abs(velocityY) <= SWIPE_THRESHOLD_VELOCITY )
                {
                    //up or down sweep too short or too slow to trigger fling event.
                }  else if (diffAbs_y > 0 ) {
                    gesture.onSwipeDown();
                } else {
                    gesture.onSwipeUp();
                }
            }
        } catch (Exception e) {
            // ignored
        }
        // Returning false leaves the fling unconsumed in every case.
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets GestureDetector go on to deliver the fling.
        return true;
    }
}
