package com.meldevo.beam.dialog;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Does the same forwarding for showPopupMenuShortened: passes the clicked item, whose title may be
 * shortened, to MenuCallback and returns false as not consumed.
 */
final class PopupSubtitleItemListener implements PopupMenu.OnMenuItemClickListener {
    final MenuCallback callback;
    PopupSubtitleItemListener(MenuCallback cb) {
        callback = cb;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (callback != null)
            callback.onMenuItemSelected(item);

        return false;
    }
}
