/*
 * Task that slides a visible view out toward the bottom while the activity's contact area slides
 * toward the top. The end of the bottom animation hides both views.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meldevo.utils.RunnableTask;
import com.technologyservices.cme.R;

class SlideOutAnimationTask extends RunnableTask {

    SlideOutAnimationTask(VideoCallActivity owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    final VideoCallActivity owner;
    final View view;

    @Override
    public void doRun() {
        // Does nothing if the view is null or not currently visible, so running the task again on
        // an already hidden view starts no animation.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Animation animBottom = AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.slide_center_bottom);
            Animation animTop = AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.slide_center_top);

            SlideOutAnimationListener listener = new SlideOutAnimationListener(this);

            // Only the bottom animation gets the listener, so the end of that animation alone
            // decides when both views become GONE. The contact area's animation has no listener of
            // its own.
            animBottom.setAnimationListener(listener);
            view.startAnimation(animBottom);

            if (owner.contactArea != null) {
                owner.contactArea.startAnimation(animTop);
            }
        }
    }
}
