/*
 * Forwards a click on the gallery's confirm button to confirmSelection, which hands control to the
 * callback's grid file picker.
 */
package com.example.filepicker.fragment;

import android.view.View;

class DoneClickListener implements View.OnClickListener {

    final HorizontalGalleryFragment fragment;

    DoneClickListener(HorizontalGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.confirmSelection();
    }
}
