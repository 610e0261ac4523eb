/*
 * Task that re-runs the screen's refreshState, holding the screen through a strong reference.
 */
package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

class CallPropertiesTask extends RunnableTask {

	final VideoCallScreen activity;
	
	CallPropertiesTask(VideoCallScreen activity){
		this.activity = activity;
	}
	
	@Override
	public void doRun() {
		
		this.activity.refreshState();
	}
	
}
