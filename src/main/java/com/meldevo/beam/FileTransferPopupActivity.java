/*
 * Popup activity that asks the shared base class for a transparent window type and reports itself
 * as translucent, so the screen behind it stays visible; its click handler takes no action.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.beam.views.ThemeWrapper;
import com.meldevo.portal.android.OblafenActivity;

public class FileTransferPopupActivity extends OblafenActivity implements
		View.OnClickListener {
	
	private final boolean flagA = true;
	private final boolean flagB = false;
	private final boolean flagC = false;
	private final boolean flagD = false;

	@Override
	public ThemeWrapper.WindowType getWindowType() {
		return ThemeWrapper.WindowType.TRANSPARENT;
	}

	@Override
	public boolean isTranslucent() {
		return true;
	}

	public void onClick(View view) {
		
	}
}
