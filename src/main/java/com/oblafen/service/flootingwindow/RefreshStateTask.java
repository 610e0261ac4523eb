package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

import java.lang.ref.WeakReference;

class RefreshStateTask extends RunnableTask {

	private final WeakReference<VideoCallScreen> r;
	
	public RefreshStateTask(VideoCallScreen r){
	
		this.r = new WeakReference<VideoCallScreen>(r);
	}
	
	@Override
	public void doRun() {
		VideoCallScreen activity = this.r.get();
		if(activity != null) {
			// Refreshes only the switch-call area, and only while the screen is still referenced.
			activity.refreshSwitchCallArea();
		}
	}

}
