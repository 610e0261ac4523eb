package com.meldevo.beam;

import android.view.KeyEvent;
import android.view.View;

/**
 * Hides the search box's keyboard on DPAD center or Enter, and consumes the key.
 */
class DpadSelectKeyListener implements View.OnKeyListener
{
	final ContactPickerFragment fragment;

	DpadSelectKeyListener(ContactPickerFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// 0 is ACTION_DOWN, 23 is KEYCODE_DPAD_CENTER and 66 is KEYCODE_ENTER, so this acts on the
		// press, not the release.
		if (event.getAction() == 0
				&& ((keyCode == 23) || (keyCode == 66))) {
			this.fragment.searchBox.hideKeyboard();

			return true;
		}

		return false;
	}
}
