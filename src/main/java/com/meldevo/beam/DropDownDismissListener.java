/*
 * Hides the keypad's dim layer when the drop-down popup closes, undoing what showDropDown made
 * visible.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.PopupWindow;

class DropDownDismissListener implements PopupWindow.OnDismissListener {
	final PhoneLookupHelper	owner;

	DropDownDismissListener(final PhoneLookupHelper owner) {
		this.owner = owner;

	}

	@Override
	public void onDismiss() {
		this.owner.owner.dimLayout.setVisibility(View.GONE);
	}

}
