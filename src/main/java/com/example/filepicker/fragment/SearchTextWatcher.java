/*
 * Filters the picker's files after each text change, while the other two callbacks only log.
 * Clearing the text hides the search field again, and the empty view is updated after every
 * filter.
 */
package com.example.filepicker.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class SearchTextWatcher implements TextWatcher {
    final FilePickerFragment picker;

    SearchTextWatcher(FilePickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        Log.e("SimplePhotoGal", "searchText: onTextChanged");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.e("SimplePhotoGal", "searchText: beforeTextChanged");
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.e("SimplePhotoGal", "searchText: afterTextChanged");
        picker.filterFiles(s.toString());
        // The filter runs before this check, so an empty query is also passed to filterFiles
        // before the field is hidden.
        if (s.toString().isEmpty()) {

            picker.hideSearch(picker.searchInput);
        }
        picker.updateEmptyView();

    }
}
