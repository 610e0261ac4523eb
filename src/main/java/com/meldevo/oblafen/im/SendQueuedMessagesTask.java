/*
 * Runs one flush of queued group messages, holding the owner's isDeferredThreadRunning flag true
 * meanwhile and clearing it in finally even if the flush throws.
 */
package com.meldevo.oblafen.im;

import com.meldevo.utils.RunnableTask;

class SendQueuedMessagesTask extends RunnableTask
{

	final InstantMessagingServiceImpl owner;

	SendQueuedMessagesTask(InstantMessagingServiceImpl sendingTask)
	{
		owner = sendingTask;
	}

	@Override
	public void doRun()
	{

		try
		{
			owner.isDeferredThreadRunning = true;
			owner.sendQueuedSessionMessages();
		}
		finally
		{
			owner.isDeferredThreadRunning = false;
		}//try-finally
	}//doRun
}//SendQueuedMessagesTask
