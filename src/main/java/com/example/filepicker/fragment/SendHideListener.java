/*
 * When a hide animation ends, removes the picker's bottom bar from the layout only if the camera
 * is not in use and nothing is selected. Otherwise it leaves the bar's visibility unchanged.
 */
package com.example.filepicker.fragment;

import android.view.View;
import android.view.animation.Animation;

class SendHideListener implements Animation.AnimationListener {

    final FilePickerFragment picker;

    SendHideListener(FilePickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!picker.isCameraInUse() && picker.fileAdapter.getSelectedCount() == 0) {
            picker.bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
