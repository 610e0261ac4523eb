/*
 * Forwards popup menu clicks to a MenuItemCallback and does nothing when the callback is null. It
 * always returns false, so the click is reported as not consumed by this listener.
 */
package com.example.filepicker.utils;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class PopupMenuItemClickAdapter implements PopupMenu.OnMenuItemClickListener {

    final MenuItemCallback callback;

    PopupMenuItemClickAdapter(MenuItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (callback != null) {
            callback.onMenuItemSelected(item);
        }
        return false;
    }
}
