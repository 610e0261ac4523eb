package com.meldevo.beam;

import android.view.animation.Animation;

/**
 * Listens to the card's slide-in. The card is made visible before the slide starts
 * (ContactCardFragment.slideInAnimation), so nothing is left to do when it ends.
 */
class SlideInListener implements Animation.AnimationListener {

    final ContactCardFragment contactCard;

    SlideInListener(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override public void onAnimationStart(Animation animation) {
    }

    @Override public void onAnimationEnd(Animation animation) {
    }

    @Override public void onAnimationRepeat(Animation animation) {
    }
}
