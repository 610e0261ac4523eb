/*
 * Click listener for a popup menu entry that runs the item's action and then dismisses the popup;
 * if the action throws, the popup stays open.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;
import android.widget.PopupWindow;

class ItemClickListener implements View.OnClickListener {

	final StandOutWindow window;
	final WindowMenuItem item;
	final PopupWindow popup;
	
	ItemClickListener(StandOutWindow window, WindowMenuItem menuItem, PopupWindow popup){
		this.window = window;
		this.item = menuItem;
		this.popup = popup;
	}
	
	@Override
	public void onClick(View v) {
	
		this.item.action.run();
		this.popup.dismiss();
	}

}
