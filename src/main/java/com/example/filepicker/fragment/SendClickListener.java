/*
 * Closes the picker's bottom sheet when the send view is clicked; it does no sending itself.
 */
package com.example.filepicker.fragment;

import android.view.View;

class SendClickListener implements View.OnClickListener {

    final FilePickerFragment picker;

    SendClickListener(FilePickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        picker.hideBottomSheet();
    }
}
