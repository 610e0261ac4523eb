/*
 * Pulses the spinner's dots one at a time: the first dot pulses when the stepping animation
 * starts, and the next dot pulses on each repeat.
 */
package com.example.filepicker.preview;

import android.view.animation.Animation;

class SpinnerRepeatListener implements Animation.AnimationListener {

    final CompressionProgressView spinner;

    SpinnerRepeatListener(CompressionProgressView spinner) {
        this.spinner = spinner;
    }
    @Override
    public void onAnimationStart(Animation animation) {
        spinner.animateCurrent();
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        spinner.currentIndex++;
        // After dot 7 the index wraps back to dot 0, matching the eight dots the view creates.
        if (spinner.currentIndex >= 8) spinner.currentIndex = 0;
        spinner.animateCurrent();
    }
}
