package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

import java.lang.ref.WeakReference;

/**
 * Task that refreshes the call screen's state only while the weakly held screen still exists, so a
 * queued refresh cannot keep it alive.
 */
class UiRefreshTask extends RunnableTask {

	private final WeakReference<VideoCallScreen> screenRef;
	
	public UiRefreshTask(VideoCallScreen screen){
	
		this.screenRef = new WeakReference<>(screen);
	}
	
	@Override
	public void doRun() {
		
		VideoCallScreen activity = this.screenRef.get();
		if(activity != null) {
		
			activity.refreshState();
		}
	}
}
