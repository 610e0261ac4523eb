/*
 * Handles a tap in the chat history popup menu: the clicked position indexes the menu's item list,
 * that item's id goes to the fragment's handleMenuItem, and the popup is then dismissed.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.meldevo.beam.views.CustomContextMenu;
import com.meldevo.beam.views.CustomContextMenu.CustomMenuItem;
import com.meldevo.utils.Log;

class ContextMenuItemClickListener implements AdapterView.OnItemClickListener
{
	final ChatHistoryScreen		fragment;
	final CustomContextMenu		menu;
	final ListPopupWindow		popup;

	ContextMenuItemClickListener(ChatHistoryScreen fragment,
							CustomContextMenu menu,
							ListPopupWindow popup)
	{
		this.fragment = fragment;
		this.menu = menu;
		this.popup = popup;
	}


	@Override
	public void onItemClick(AdapterView<?> parent,
							View v,
							int position,
							long id)
	{
		Log.debug("ChatHistoryScreen", ": getMenu: position=", Integer.valueOf(position));
		// The position maps directly onto menu.items, so the popup's list must show items in that
		// same order; a position outside the list throws.
		CustomMenuItem menuItem = this.menu.items.get(position);
		Log.debug("ChatHistoryScreen",
				": getMenu: position",
				Integer.valueOf(position),
				", menuItem=",
				menuItem);
		this.fragment.handleMenuItem(menuItem.itemId);
		this.popup.dismiss();
	}
}
