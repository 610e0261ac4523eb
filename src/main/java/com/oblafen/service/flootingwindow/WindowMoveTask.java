/*
 * One easing step of the edge snap, run on the window's handler thread. It moves the window toward
 * the snap target and stops the snap once it is close enough.
 */
package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

class WindowMoveTask extends RunnableTask {

	final EdgeSnapTask task;
	final WindowState view;
	final StandOutWindow.StandOutLayoutParams params;
	
	WindowMoveTask(EdgeSnapTask task, WindowState view, StandOutWindow.StandOutLayoutParams params){
		this.task = task;
		this.view = view;
		this.params = params;
	}
	
	@Override
	public void doRun() {
		
		// move two thirds of the remaining distance toward the target
		this.view.edit().moveTo(this.task.startX + (this.params.x - this.task.startX) * 2/3,
				this.task.targetY + (this.params.y - this.task.targetY) * 2/3)
		.apply();
		// Example: x 300 with target 0 steps to 200, then 133, then 88, and so on. The snap stops
		// once the horizontal gap is under 2 px and the vertical gap under 10 px.
		if(Math.abs(this.params.x - this.task.startX) < 2 &&
				Math.abs(params.y - this.task.targetY) < 10){
			
			this.task.cancel();
			this.task.window.snapTimer.cancel();
		}
	}

}
