/*
 * Task that turns the CallActivity alias back on, using the context of the RoamingWarningListener
 * that posted it.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class RoamingCallbackTask extends RunnableTask
{
	final RoamingWarningListener callback;
	
	RoamingCallbackTask(final RoamingWarningListener callback)
	{
		this.callback = callback;
	}
	
	public void doRun()
	{
		UiCommons.setCallActivityAliasEnabled(callback.context, true); // re-enable CallActivity
	}
}
