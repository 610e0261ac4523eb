/*
 * Handles the back key for the file picker: when the key is released it closes the bottom sheet if
 * that sheet is showing, and otherwise cancels the selection. It consumes the event in both cases.
 */
package com.example.filepicker.fragment;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    final FilePickerFragment picker;

    BackKeyListener(FilePickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_BACK) {
            if (picker.bottomSheet.getVisibility() == View.VISIBLE) {
                picker.hideBottomSheet();
            } else {
                picker.cancelSelection();
            }
            return true;
        }
        return false;
    }
}
