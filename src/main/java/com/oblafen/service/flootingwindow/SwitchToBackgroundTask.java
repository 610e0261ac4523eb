package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

import java.lang.ref.WeakReference;

/**
 * Task that starts unholding the screen's session and then refreshes the screen's state, in that
 * order. It is skipped once the weakly held screen has been collected.
 */
class SwitchToBackgroundTask extends RunnableTask {

	private final WeakReference<VideoCallScreen> screenRef;
	
	public SwitchToBackgroundTask(VideoCallScreen screen){
	
		this.screenRef = new WeakReference<VideoCallScreen>(screen);
	}
	
	@Override
	public void doRun() {

		VideoCallScreen activity = this.screenRef.get();
		if(activity != null) {
			activity.initUnholdSession();
			activity.refreshState();
		}
	}

}
