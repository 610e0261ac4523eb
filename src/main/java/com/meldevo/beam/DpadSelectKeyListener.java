/*
 * Key listener for the picker's search box. D-pad center or Enter is treated as done typing: it
 * hides the soft keyboard and consumes the key.
 */
package com.meldevo.beam;

import android.view.KeyEvent;
import android.view.View;

class DpadSelectKeyListener implements View.OnKeyListener
{
	final ContactPickerFragment fragment;

	DpadSelectKeyListener(ContactPickerFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Acts on the press of DPAD_CENTER or ENTER, not the release.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
			this.fragment.searchBox.hideKeyboard();

			// Returning true consumes the key, so Enter is not passed on to the search box.
			return true;
		}

		return false;
	}
}
