/*
 * Timer task that, when it fires, tells the current activity it has reached the sign-in maximum
 * delay, but only if that activity is a SignInServiceActivity.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;

import java.util.TimerTask;

class SignInMaximumDelayTask extends TimerTask
{
	@Override
	public void run()
	{
		try
		{
			Log.logToSinks("SignInServiceActivity: SignInMaximumDelayTask: run");
			Activity activity = ActivityTracker.getCurrentActivity();
			// The activity is looked up when the task fires, not when it is created; any exception
			// is printed and not rethrown.
			if (activity instanceof SignInServiceActivity)
			{
				((SignInServiceActivity) activity).onMaximumDelayReached();
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
