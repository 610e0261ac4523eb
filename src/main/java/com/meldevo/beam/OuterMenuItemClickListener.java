/*
 * Click handler for a popup list built from a CustomContextMenu. The clicked position indexes the
 * menu's items, and that item's value goes to the fragment's handleMenuItem before the popup is
 * closed.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.meldevo.beam.views.CustomContextMenu;

class OuterMenuItemClickListener implements AdapterView.OnItemClickListener {
    final ProfileListFragment screen;
    final CustomContextMenu menu;
    final ListPopupWindow popup;

    OuterMenuItemClickListener(ProfileListFragment screen, CustomContextMenu menu, ListPopupWindow popup) {
        this.screen = screen;
        this.menu = menu;
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position must line up with menu.items, so the popup adapter has to be built from
        // this same list, in the same order.
        screen.handleMenuItem(menu.items.get(position).value);

        popup.dismiss();
    }
}
