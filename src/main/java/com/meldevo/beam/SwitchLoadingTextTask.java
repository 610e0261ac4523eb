/*
 * Timer task that asks the current activity to switch its loading text, and does nothing when the
 * current activity is not a SignInServiceActivity.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;

import java.util.TimerTask;

class SwitchLoadingTextTask extends TimerTask
{
	@Override
	public void run()
	{
		// Any exception is printed and not rethrown, so a timer running this task is not stopped
		// by it.
		try
		{
			Log.logToSinks("SignInServiceActivity: SwitchLoadingTextTask: run");
			Activity activity = ActivityTracker.getCurrentActivity();
			if (activity instanceof SignInServiceActivity)
			{
				((SignInServiceActivity) activity).switchLoadingText();
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
