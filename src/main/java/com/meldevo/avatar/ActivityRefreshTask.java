/*
 * Looks up the activity the tracker reports as current and, if it implements CompletionListener,
 * calls its onComplete hook; a null or any other activity is left untouched.
 */
package com.meldevo.avatar;

import android.app.Activity;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.portal.controllers.CompletionListener;
import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

/**
 * Notifies the current activity, if it is a CompletionListener.
 *  
 */
class ActivityRefreshTask extends RunnableTask {
	@Override
	public void doRun() {
		Activity currentActivity = ActivityTracker.getCurrentActivity();
		Log.log("UIEventListenerImpl: currentActivity=", currentActivity);
		if(currentActivity instanceof CompletionListener){
			((CompletionListener)currentActivity).onComplete();
		}
	}
}
