package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

/**
 * Task that runs the stand-out window's update on whichever thread it is posted to.
 */
class StandOutUpdateTask extends RunnableTask{

	final StandOutWindow window;
	
	StandOutUpdateTask(StandOutWindow window){
		this.window = window;
	}
	
	@Override
	public void doRun() {
		
		this.window.update();
	}

}
