/*
 * Task kept in SendPresenceAvatarProcedure.uploadTask; when run, it posts MSG_SUBMITTED to the
 * owner's handler, or does nothing if none is set.
 */
package com.meldevo.avatar;

import com.meldevo.utils.RunnableTask;

class PresenceUpdateTask extends RunnableTask{

	final SendPresenceAvatarProcedure owner;
	PresenceUpdateTask(SendPresenceAvatarProcedure owner){
		super();
		this.owner = owner;
	}
	
	@Override
	public void doRun() {
		if(owner.handler != null){
			owner.handler.sendEmptyMessage(owner.MSG_SUBMITTED);
		}
	}	
}
