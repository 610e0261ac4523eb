/*
 * Builds a half-second rotation about a view's center and maps screen orientation values in
 * degrees to the start and end angles it takes.
 */
package com.meldevo.utils;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

public class RotationHelper {
    public static AnimationSet createRotationAnimation(float fromDegrees, float toDegrees) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        // Fill-after on both the set and the rotation keeps the view at toDegrees when the
        // animation ends instead of snapping back.
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(500);
        rotate.setFillAfter(true);
        animationSet.addAnimation(rotate);
        return animationSet;
    }

    public static float[] getRotationAngles(int orientation, int rotation, boolean rotate) {
        float start;
        float end;
            start = screenOrientationToDegrees(orientation);
            end = screenOrientationToDegrees(rotation);
        return new float[]{start, end};
    }

    private static float screenOrientationToDegrees(int screenOrientation) {
        if (screenOrientation == 90)
            return 90.0f;
        if (screenOrientation == 180)
            return 180.0f;
        if (screenOrientation == 0 || screenOrientation == 360)
            return 0.0f;
        // 270 maps to -90, so a turn from 0 to 270 becomes a quarter turn the other way, not three
        // quarters.
        if (screenOrientation == 270)
            return -90.0f;
        // Any value other than 0, 90, 180, 270 or 360 throws.
        throw new IllegalArgumentException("unexpected screenOritentation : " + screenOrientation);
    }
}
