/*
 * Animation listener that makes the card's root layout and the middle bottom area invisible once
 * the hide animation ends; unlike gone, invisible keeps their layout space.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class ContactCardHideAnimationListener implements Animation.AnimationListener {

    final ContactCardFragment contactCard;

    ContactCardHideAnimationListener(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override public void onAnimationStart(Animation animation) {

    }

    @Override public void onAnimationEnd(Animation animation) {
        contactCard.rootLayout.setVisibility(View.INVISIBLE);
        contactCard.midBottomArea.setVisibility(View.INVISIBLE);
    }

    @Override public void onAnimationRepeat(Animation animation) {

    }
}
