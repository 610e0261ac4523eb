/*
 * Touch listener that feeds each event to a GestureDetector built around ContactCardFlingDetector,
 * which calls back the swipe methods here. Only a right swipe has an effect: it starts the card's
 * closing animation with no follow-up action.
 */
package com.meldevo.beam;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ContactCardGestureListener implements View.OnTouchListener {

    final ContactCardFragment contactCard;
    private final GestureDetector detector;

    public ContactCardGestureListener(ContactCardFragment contactCard, Context context) {

        this.contactCard = contactCard;
        detector = new GestureDetector(context, new ContactCardFlingDetector(this));
    }

    public void onSwipeRight() {
        contactCard.animateClosureForAction((Runnable)null);
    }

    public void onSwipeLeft() {
        // NOP
    }
    public void onSwipeUp() {
        // NOP
    }
    public void onSwipeDown() {
        // NOP
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // The detector's result is returned as whether the touch was consumed.
        return detector.onTouchEvent(motionEvent);
    }

}
