package com.example.filepicker.preview;

import android.view.animation.Animation;

/**
 * Listens to the enter animation of the preview; the dialog is already showing, so nothing is
 * left to do when it ends.
 */
class EnterAnimationListener implements Animation.AnimationListener {
    final MediaPreviewDialog parent;

    EnterAnimationListener(MediaPreviewDialog parent){
        this.parent = parent;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
