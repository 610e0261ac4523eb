/*
 * Reloads the picker's files when the user pulls to refresh; the swipe layout starts its own
 * spinner.
 */
package com.example.filepicker.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final FilePickerFragment picker;

    RefreshListener(FilePickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public void onRefresh() {
        picker.refresh();
    }
}
