package com.meldevo.beam.dialog;

import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Hands the clicked popup item to MenuCallback and returns false, reporting the click as not
 * consumed; showPopupMenu installs it.
 */
final class PopupItemListener implements PopupMenu.OnMenuItemClickListener {
    final MenuCallback callback;
    PopupItemListener(MenuCallback cb) {
        callback = cb;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (callback != null)
            callback.onMenuItemSelected(item);

        return false;
    }
}
