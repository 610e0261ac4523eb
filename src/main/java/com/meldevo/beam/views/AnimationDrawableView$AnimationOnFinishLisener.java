/*
 * Callback that AnimationDrawableView calls from nextFrame once its frame sequence has run out.
 */
package com.meldevo.beam.views;

public interface AnimationDrawableView$AnimationOnFinishLisener {
    void onFinish();
}
