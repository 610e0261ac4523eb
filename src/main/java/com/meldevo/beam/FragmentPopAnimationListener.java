/*
 * Animation listener that, when the closing animation ends, hides the card's overlay, pops the
 * fragment back stack if popOnEnd was set, and clears the card's isPanelClosing flag.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class FragmentPopAnimationListener implements Animation.AnimationListener {

    final ContactCardFragment contactCard;
    final boolean popOnEnd;

    FragmentPopAnimationListener(ContactCardFragment contactCard, boolean popOnEnd) {
        this.contactCard = contactCard;
        this.popOnEnd = popOnEnd;
    }

    @Override public void onAnimationStart(Animation animation) {

    }

    @Override public void onAnimationEnd(Animation animation) {
        // Exceptions are printed and swallowed; if the pop throws, isPanelClosing is left as it
        // was.
        try {
            contactCard.overlayLayout.setVisibility(View.GONE);
            if (popOnEnd) {
                contactCard.getActivity().getSupportFragmentManager().popBackStack();
            }
            contactCard.isPanelClosing = false;
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override public void onAnimationRepeat(Animation animation) {

    }
}
