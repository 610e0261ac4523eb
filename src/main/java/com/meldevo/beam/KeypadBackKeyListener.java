/*
 * Closes the option picker with its exit animation when the back key is pressed.
 */
package com.meldevo.beam;

import android.view.KeyEvent;
import android.view.View;

class KeypadBackKeyListener implements View.OnKeyListener {
	final KeypadOptionPickerFragment	owner;

	KeypadBackKeyListener(KeypadOptionPickerFragment owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
		// Only ACTION_UP counts, so one press dismisses once. Returning true consumes the key so
		// the back press goes no further; any other key returns false and is passed on.
		if ((event.getAction() == KeyEvent.ACTION_UP)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			this.owner.dismissWithAnimation();
			return true;
		}
		return false;
	}

}
