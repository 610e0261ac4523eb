/*
 * Receives the menu item chosen in a popup that PopupHelper builds, by way of
 * PopupMenuItemClickAdapter.
 */
package com.example.filepicker.utils;

import android.view.MenuItem;

public interface MenuItemCallback {

    void onMenuItemSelected(MenuItem item);
}
