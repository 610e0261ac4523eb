package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.meldevo.beam.views.CustomContextMenu;

/**
 * Runs the chosen menu entry's action on the keypad fragment, then closes the popup. The click
 * position indexes menu.items directly.
 */
class PopupItemClickListener implements AdapterView.OnItemClickListener {
    final KeypadFragment owner;
    final CustomContextMenu menu;
    final ListPopupWindow window;

    PopupItemClickListener(KeypadFragment fragment, CustomContextMenu menu, ListPopupWindow window) {
        this.owner = fragment;
        this.menu = menu;
        this.window = window;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int position, long id) {
        this.owner.handleMenuAction(this.menu.items.get(position).actionId);
        this.window.dismiss();
    }
}
