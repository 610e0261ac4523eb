/*
 * Dialog button handler for a SignInErrorDialogTask. When the owner allows closing, it sends the
 * activity's task to the back. Otherwise it cancels the dialog and either shows the exit dialog or
 * schedules an ExitAppTimerTask.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.utils.TaskScheduler;

class DelayedReconnectClickListener implements DialogInterface.OnClickListener
{
	final SignInErrorDialogTask owner;

	DelayedReconnectClickListener(final SignInErrorDialogTask owner)
	{
		this.owner = owner;
	}
	
	public void onClick(final DialogInterface dialog, final int which)
	{
		try
		{
			if (owner.allowClose)
				owner.activity.moveTaskToBack(true);
			else
			{
				dialog.cancel();
				
				if (owner.activity.finishRequested)
				{
					owner.activity.showExitDialog();
				}
				else
				{
					// Runs 100 ms later on the shared timer and passes on the owner's exit-button
					// and allowNegative flags.
					TaskScheduler.getTimer().schedule(new ExitAppTimerTask(owner.activity, owner.showExitButton, owner.allowNegative), 100);
				}
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
