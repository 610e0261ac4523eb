/*
 * Dismisses the parent preview's dialog once an animation finishes; animateOut attaches it to the
 * zoom-out animation, so the dialog closes only after that animation has played.
 */
package com.example.filepicker.preview;

import android.view.animation.Animation;

class AnimationEndDismissListener implements Animation.AnimationListener {
    final MediaPreviewDialog parent;
    AnimationEndDismissListener(MediaPreviewDialog parent){
        this.parent = parent;
    }
    public void onAnimationStart(Animation animation) {

    }

    public void onAnimationEnd(Animation animation) {
        parent.dialog.dismiss();
    }

    public void onAnimationRepeat(Animation animation) {

    }
}
