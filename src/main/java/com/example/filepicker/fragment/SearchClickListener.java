/*
 * Opens search on click: it makes the search field visible before passing it to showSearch, so the
 * field is already shown when that method acts on it.
 */
package com.example.filepicker.fragment;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
    final FilePickerFragment picker;

    SearchClickListener(FilePickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {

        picker.searchInput.setVisibility(View.VISIBLE);
        picker.showSearch(picker.searchInput);
    }
}
