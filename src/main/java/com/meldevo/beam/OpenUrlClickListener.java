/*
 * Dialog button handler that cancels its dialog. When the owner allows closing, it sends the task
 * to the back; otherwise it opens the owner's upgrade link with ACTION_VIEW.
 */
package com.meldevo.beam;

import android.content.DialogInterface;
import android.content.Intent;

class OpenUrlClickListener implements DialogInterface.OnClickListener
{
	final SignInErrorDialogTask owner;

	OpenUrlClickListener(final SignInErrorDialogTask owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{
		dialog.cancel();
		try
		{
			if (owner.allowClose)
				owner.activity.moveTaskToBack(true);
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, owner.upgradeLink);
				// NEW_TASK opens the link in its own task; if no activity can handle it, the catch
				// shows the exit dialog instead.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				owner.activity.startActivity(intent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			owner.activity.showExitDialog();
		}
	}
}
