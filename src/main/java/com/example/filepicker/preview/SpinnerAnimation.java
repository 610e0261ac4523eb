/*
 * An animation that changes nothing on its own; CompressionProgressView.start uses its repeat
 * cycles, each lasting one dot's time, as the clock for SpinnerRepeatListener.
 */
package com.example.filepicker.preview;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class SpinnerAnimation extends Animation {

    final CompressionProgressView spinner;

    SpinnerAnimation(CompressionProgressView spinner) {
        this.spinner = spinner;
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {

        super.applyTransformation(interpolatedTime, t);
    }
}
