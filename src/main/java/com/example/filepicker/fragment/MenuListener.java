/*
 * Dispatches menu choices by comparing each item's title with the refresh, sort-by-name and
 * sort-by-date strings. Refresh also shows the swipe spinner before reloading, and titles that
 * match none of these do nothing.
 */
package com.example.filepicker.fragment;

import android.view.MenuItem;

import com.technologyservices.cme.R;
import com.example.filepicker.utils.MenuItemCallback;

class MenuListener implements MenuItemCallback {
    final FilePickerFragment picker;

    MenuListener(FilePickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public void onMenuItemSelected(MenuItem item) {
        if (picker.getContext().getString(R.string.refresh).equals(item.getTitle())) {
            // Turns the spinner on by hand because a refresh from the menu does not come through
            // the swipe gesture.
            picker.swipeRefreshLayout.setRefreshing(true);
            picker.refresh();
        } else if (picker.getContext().getString(R.string.sort_by_name).equals(item.getTitle())) {
            picker.fileAdapter.sortByName();
        } else if (picker.getContext().getString(R.string.sort_by_date).equals(item.getTitle())) {
            picker.fileAdapter.sortByDate();
        }
    }
}
