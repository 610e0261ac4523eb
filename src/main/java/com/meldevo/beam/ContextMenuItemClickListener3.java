/*
 * Maps a tap in the popup list to the menu item at the same position, hands that item's action to
 * the activity, then closes the popup.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.meldevo.beam.views.CustomContextMenu;

class ContextMenuItemClickListener3 implements AdapterView.OnItemClickListener {
    
    final CustomContextMenu menu;
    final ListPopupWindow popupWindow;
    final ChatActivity activity;
    
    ContextMenuItemClickListener3(ChatActivity activity,
                                  CustomContextMenu menu, ListPopupWindow popupWindow) {
        this.activity = activity;
        this.menu = menu;
        this.popupWindow = popupWindow;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The position indexes menu.items directly, so the popup's adapter must list the items in
        // the same order.
        activity.handleMenuAction(menu.items.get(position).action);
        popupWindow.dismiss();
    }
}
