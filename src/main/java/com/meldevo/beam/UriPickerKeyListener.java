/*
 * Catches the back key when it is released, hides the picker and consumes the event; key-down and
 * all other keys return false and pass through.
 */
package com.meldevo.beam;

import android.view.KeyEvent;
import android.view.View;

class UriPickerKeyListener implements View.OnKeyListener {
	final UriPickerFragment picker;
	UriPickerKeyListener(UriPickerFragment picker){
		this.picker = picker;
	}
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Capture the back button.
        if ((event.getAction()==KeyEvent.ACTION_UP)
                        && (keyCode == KeyEvent.KEYCODE_BACK)) {
        	
        	picker.hidePicker();
                return true;             
        }
        return false;
	}
}
