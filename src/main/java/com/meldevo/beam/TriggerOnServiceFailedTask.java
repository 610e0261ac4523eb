/*
 * Task that holds a sign-in error code and message, and when run logs them and passes them to the
 * activity's onServiceFailed. The values are fixed at construction, so the call can be deferred to
 * another thread or a later time.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class TriggerOnServiceFailedTask extends RunnableTask
{
	final SignInServiceActivity activity;
	private final int errorCode;
	private final String errorMessage;
	
	TriggerOnServiceFailedTask(final SignInServiceActivity activity, final int errorCode, final String errorMessage)
	{
		this.activity = activity;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
	
	public void doRun()
	{
		Log.log("SignInServiceActivity", ": TriggerOnServiceFailedTask");
		activity.onServiceFailed(errorCode, errorMessage);
	}
}
