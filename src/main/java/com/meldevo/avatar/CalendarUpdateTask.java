/*
 * Timer job that CallEventHub.onChange schedules for the next expected calendar transition; when
 * it fires, it reruns onChange to recompute busy state.
 */
package com.meldevo.avatar;

import com.meldevo.utils.Log;

import java.util.TimerTask;

class CalendarUpdateTask extends TimerTask {

	final CallEventHub observer;
	CalendarUpdateTask(CallEventHub observer){
		super();
		this.observer = observer;
	}
	
	@Override
	public void run() {
    	Log.log("CalendarHelperReceiver: onReceive: updateNextEvent: ");
		observer.onChange(true);
	}
	
}
