/*
 * Task that turns the CallActivity alias back on, using the context of the CsCallConfirmListener
 * that scheduled it.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ResetCallStateTask extends RunnableTask
{
	final CsCallConfirmListener listener;
	
	ResetCallStateTask(final CsCallConfirmListener listener)
	{
			this.listener = listener;
	}
	
	public void doRun()
	{
		UiCommons.setCallActivityAliasEnabled(listener.context, true); // re-enable CallActivity
	}
}
