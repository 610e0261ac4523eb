/*
 * Animation listener that, at the end of the card's exit animation, hides the background, pops the
 * back stack, and removes the card fragment in a new transaction.
 */
package com.meldevo.beam;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;

class FragmentRemoveAnimationListener implements Animation.AnimationListener {

    final ContactCardFragment contactCard;

    FragmentRemoveAnimationListener(ContactCardFragment contactCard) {
        this.contactCard = contactCard;
    }

    @Override public void onAnimationStart(Animation animation) {

    }

    @Override public void onAnimationEnd(Animation animation) {
        try {
            // All of this is skipped when the fragment has lost its activity, since the fragment
            // manager is reached through that activity.
            if (contactCard.getActivity() != null) {
                contactCard.backgroundLayout.setVisibility(View.INVISIBLE);
                contactCard.getActivity().getSupportFragmentManager().popBackStack();
                FragmentManager mng = contactCard.getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = mng.beginTransaction();
                // The remove is committed in addition to the pop; commit schedules the transaction
                // instead of running it at once.
                transaction.remove(contactCard);
                transaction.commit();
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override public void onAnimationRepeat(Animation animation) {

    }
}
