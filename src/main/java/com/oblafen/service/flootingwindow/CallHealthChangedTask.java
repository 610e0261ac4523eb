/*
 * Task that forces an explicit call-health check on the given screen. Any Throwable is printed
 * rather than propagated, so whatever thread runs the task keeps running.
 */
package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

class CallHealthChangedTask extends RunnableTask {

	final VideoCallScreen activity;
	
	CallHealthChangedTask(VideoCallScreen activity){
		this.activity = activity;
	}
	
	@Override
	public void doRun() {
		
		// explicitly check call health
		try {
	
			this.activity.checkCallHealth(true);
			
		}catch(Throwable e){
			
			e.printStackTrace();
		}
	}
}
