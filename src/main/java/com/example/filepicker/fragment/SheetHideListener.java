/*
 * Finishes hiding the bottom sheet: once the hide animation ends, both the dim overlay and the
 * sheet are set GONE, so they leave the layout and stop taking touches.
 */
package com.example.filepicker.fragment;

import android.view.View;
import android.view.animation.Animation;

class SheetHideListener implements Animation.AnimationListener {
    final FilePickerFragment picker;

    SheetHideListener(FilePickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        picker.dimOverlay.setVisibility(View.GONE);
        picker.bottomSheet.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
