/*
 * Handles a tap in the contact card's popup menu: the position picks an item from the menu list,
 * its id goes to handleMenuAction, and the fragment's menuPopup is then dismissed.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;

import com.meldevo.beam.views.CustomContextMenu;

class MenuActionClickListener implements AdapterView.OnItemClickListener
{
	final ContactCardFragment	fragment;
	final CustomContextMenu		menu;

	MenuActionClickListener(ContactCardFragment fragment,
								CustomContextMenu menu)
	{
		this.fragment = fragment;
		this.menu = menu;
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
							View view,
							int position,
							long id)
	{
		this.fragment.handleMenuAction(this.menu.items.get(position).itemId);
		this.fragment.menuPopup.dismiss();
	}
}
