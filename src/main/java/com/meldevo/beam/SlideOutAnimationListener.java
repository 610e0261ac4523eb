/*
 * End listener for the slide-out started by its parent task. When the animation ends, it sets the
 * parent's view and the activity's contact area to GONE, each only if it is non-null.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;

class SlideOutAnimationListener implements Animation.AnimationListener {

    SlideOutAnimationListener(SlideOutAnimationTask parent) {
        this.parent = parent;
    }

    /**
     * The parent supplies the view and, through its owner, the contact area. Both are read when
     * the animation ends, not when the listener is created.
     */
    final SlideOutAnimationTask parent;

    @Override
    public void onAnimationStart(Animation animation) {
        //no op
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (parent.view != null) {
            parent.view.setVisibility(View.GONE);
        }
        if (parent.owner.contactArea != null) {
            parent.owner.contactArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //no op
    }
}
