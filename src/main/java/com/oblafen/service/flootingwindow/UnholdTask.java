package com.oblafen.service.flootingwindow;

import com.meldevo.beam.DialerInCallActivity;
import com.meldevo.utils.RunnableTask;

/**
 * Task that launches the main in-call dialer activity from the screen's context, passing true to
 * its launch helper.
 */
class UnholdTask extends RunnableTask {
	
	final VideoCallScreen activity;
	
	UnholdTask(VideoCallScreen activity){
		this.activity = activity;
	}

	@Override
	public void doRun() {

		// launch main dialer
		DialerInCallActivity.launchWithFlags(this.activity.context,true);
	}
		
}
