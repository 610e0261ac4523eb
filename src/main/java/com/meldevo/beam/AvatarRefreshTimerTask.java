/*
 * Timer task that captures the current activity once, when it is built. On each run it posts an
 * AvatarRefreshRunnable2 to that activity's UI thread, and it does nothing if no activity was
 * current.
 */
package com.meldevo.beam;

import android.app.Activity;

import com.meldevo.portal.controllers.ActivityTracker;

import java.util.TimerTask;

class AvatarRefreshTimerTask extends TimerTask
{
Activity activity;

AvatarRefreshTimerTask()
{
	activity = ActivityTracker.getCurrentActivity();
}

@Override
public void run()
{
	if (activity != null) activity.runOnUiThread(new AvatarRefreshRunnable2(this));
}

}
