/*
 * Waits about two seconds, then sets the own buddy's avatar ETag to the current time in
 * milliseconds and fires a presence-from-hardstate notification to the buddy-list listeners.
 */
package com.meldevo.oblafen.stub;

import com.meldevo.utils.RunnableTask;

class AvatarUploadTask extends RunnableTask {

	final AvatarServiceStub avatarService;
	
	AvatarUploadTask(AvatarServiceStub service)
	{
		avatarService = service;
	}

	@Override
	public void doRun()
	{
		try
		{
			// Interruption only shortens the wait; the update still happens.
			Thread.sleep(2000);
		}
		catch (InterruptedException e)
		{
		}
		avatarService.buddyListService.getMyself().avatarETag = String.valueOf(System.currentTimeMillis());
		avatarService.buddyListService.fireOnGotPresenceFromHardstate();
	}

}
