/*
 * Key listener that lets the back key close the fragment's open dialog. It consumes only a
 * back-key release while that dialog is showing, and returns false for every other event so it is
 * passed on.
 */
package com.meldevo.beam;

import android.view.KeyEvent;
import android.view.View;

class DismissOnBackKeyListener implements View.OnKeyListener
{
	final OutTheBoxPermissionsFragment fragment;

	DismissOnBackKeyListener(OutTheBoxPermissionsFragment wizardPersonalInfoFragment) {
		this.fragment = wizardPersonalInfoFragment;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		
		if (keyEvent.getAction() != KeyEvent.ACTION_UP)
		{
			return false;
		}
		
		if (keyCode != KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		
		if (this.fragment.dialog == null || !this.fragment.dialog.isShowing()) 
		{
			return false;
		}
		this.fragment.dialog.dismiss();
		
		return true;
	}
}
