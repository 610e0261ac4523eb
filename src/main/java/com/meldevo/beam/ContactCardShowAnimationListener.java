/*
 * Animation listener for the show animation: it turns the disabling overlay on when the animation
 * starts and chains the slide-in animation when it ends.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class ContactCardShowAnimationListener implements Animation.AnimationListener {

    final ContactCardFragment contactCard;

    ContactCardShowAnimationListener(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        contactCard.disablingOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The slide-in is skipped when the fragment is no longer attached to an activity.
        if (contactCard.getActivity() != null) {
            contactCard.slideInAnimation();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
