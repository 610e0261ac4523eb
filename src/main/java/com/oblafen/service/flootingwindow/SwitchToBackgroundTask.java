package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

import java.lang.ref.WeakReference;

class SwitchToBackgroundTask extends RunnableTask {

	private final WeakReference<VideoCallScreen> r;
	
	public SwitchToBackgroundTask(VideoCallScreen r){
	
		this.r = new WeakReference<VideoCallScreen>(r);
	}
	
	@Override
	public void doRun() {

		VideoCallScreen activity = this.r.get();
		if(activity != null) {
			// Unhold setup runs first, then a state refresh, and only on a screen still
			// referenced.
			activity.initUnholdSession();
			activity.refreshState();
		}
	}

}
