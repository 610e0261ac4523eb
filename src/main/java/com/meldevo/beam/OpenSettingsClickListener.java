/*
 * Dialog button handler that cancels its dialog and opens the screen for the owner service's
 * settingsAction. If starting that screen fails, it shows the exit dialog instead.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class OpenSettingsClickListener implements DialogInterface.OnClickListener
{
	final SignInErrorDialogTask owner;

	OpenSettingsClickListener(final SignInErrorDialogTask owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.cancel();
		try
		{
			// Request code 101 is what the activity's onActivityResult receives for this screen.
			owner.activity.startActivityForResult(new Intent(owner.service.settingsAction), 101);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			owner.activity.showExitDialog();
		}
	}
}
