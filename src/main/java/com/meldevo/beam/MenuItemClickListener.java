/*
 * Item click handler for the contacts fragment's popup menu. It takes the action of the menu item
 * at the clicked position, passes it to handleMenuAction, and then dismisses the popup.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import com.meldevo.beam.views.CustomContextMenu;

class MenuItemClickListener implements AdapterView.OnItemClickListener
{
	
	final ContactsFragment owner;
	final CustomContextMenu menu;
	final ListPopupWindow window;
	MenuItemClickListener(ContactsFragment owner, CustomContextMenu menu, ListPopupWindow window)
	{
		this.owner = owner;
		this.menu = menu;
		this.window = window;
	}
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	 {
		 // position indexes menu.items directly, so the popup's rows must be in the same order as
		 // that list.
		 owner.handleMenuAction(menu.items.get(position).action);
		window.dismiss();
	 }
}
