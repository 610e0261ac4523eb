/*
 * Popup-list click handler shared by two hosts. When built for a RecentCallsFragment, it forwards
 * the clicked item's value to handleMenuItem. When built for a ProfileFragment, it forwards the
 * value to handleMenuAction. In both cases the popup is dismissed afterwards.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.meldevo.beam.views.CustomContextMenu;

class PopupMenuItemClickListener implements AdapterView.OnItemClickListener {
    final ProfileFragment screen;
    /**
     * Set only by the second constructor. When it is non-null, onItemClick takes the recent-calls
     * route instead of using screen.
     */
    RecentCallsFragment recentCalls;
    final CustomContextMenu menu;
    final ListPopupWindow popup;

    PopupMenuItemClickListener(ProfileFragment screen, CustomContextMenu menu, ListPopupWindow popup) {
        this.screen = screen;
        this.menu = menu;
        this.popup = popup;
    }

    PopupMenuItemClickListener(RecentCallsFragment recentCalls, CustomContextMenu menu, ListPopupWindow popup) {
        // The cast selects the ProfileFragment constructor, because a bare null would match both
        // overloads. This leaves screen null, so exactly one target is set.
        this((ProfileFragment) null, menu, popup);
        this.recentCalls = recentCalls;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (recentCalls != null) {
            recentCalls.handleMenuItem(menu.items.get(position).value);
        } else {
            screen.handleMenuAction(menu.items.get(position).value);
        }
        popup.dismiss();
    }
}
