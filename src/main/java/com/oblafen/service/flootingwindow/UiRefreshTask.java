package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

import java.lang.ref.WeakReference;

/**
 * Refreshes state only while the weakly held screen still exists.
 */
class UiRefreshTask extends RunnableTask {

	private final WeakReference<VideoCallScreen> r;
	
	public UiRefreshTask(VideoCallScreen r){
	
		this.r = new WeakReference<>(r);
	}
	
	@Override
	public void doRun() {
		
		VideoCallScreen activity = this.r.get();
		if(activity != null) {
		
			activity.refreshState();
		}
	}
}
