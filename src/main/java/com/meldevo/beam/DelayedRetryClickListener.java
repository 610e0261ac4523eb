/*
 * Dialog button handler for a SignInErrorDialogTask that cancels the dialog, then shows the exit
 * dialog or schedules an ExitAppTimerTask.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

import com.meldevo.utils.TaskScheduler;

class DelayedRetryClickListener implements DialogInterface.OnClickListener
{
	final SignInErrorDialogTask owner;

	DelayedRetryClickListener(final SignInErrorDialogTask owner)
	{
		this.owner = owner;
	}
	
	public void onClick(final DialogInterface dialog, final int which)
	{
		try
		{
			dialog.cancel();
			// A pending finish wins; otherwise the timer task runs 100 ms later with the owner's
			// flags, and any exception is only printed.
			if (owner.activity.finishRequested)
			{
				owner.activity.showExitDialog();
			}
			else
			{
				TaskScheduler.getTimer().schedule(new ExitAppTimerTask(owner.activity, owner.showExitButton, owner.allowNegative), 100);
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
