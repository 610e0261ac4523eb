/*
 * Recomputes the padded view's horizontal padding on every global layout pass and marks the owning
 * activity dirty each time.
 */
package com.meldevo.beam;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Pads both sides of a view with half the measured view's width minus 65dp.
 */
class PaddingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ProfileAvatarDefaultActivity activity;
    final View measuredView;
    final View paddedView;

    PaddingLayoutListener(ProfileAvatarDefaultActivity a, View measuredView, View paddedView) {
        this.activity = a;
        this.measuredView = measuredView;
        this.paddedView = paddedView;
    }

    @Override
    public void onGlobalLayout() {
        // Example: a measured width of 400px with dpToPx giving 130px yields 200 - 130 = 70px on
        // each side; widths under twice the converted value give a negative value, which is passed
        // on as is.
        int left = (measuredView.getWidth() / 2) - UiCommons.dpToPx(activity, 65.0F);
        paddedView.setPadding(left, 0, left, 0);
        // Set on every layout pass, even when the padding came out unchanged.
        activity.isDirty = true;
    }
}
