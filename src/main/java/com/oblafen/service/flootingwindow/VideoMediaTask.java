package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

import java.lang.ref.WeakReference;

/**
 * Task that refreshes the pending-video views on the call screen. Mode 1 passes the current
 * waiting-view visibility, and any other mode passes false; the second argument is always true.
 */
class VideoMediaTask extends RunnableTask {

    private final WeakReference<VideoCallScreen> screenRef;
    private final int mode;
	
	public VideoMediaTask(int mode, VideoCallScreen screen){
	
		this.mode = mode;
		this.screenRef = new WeakReference<VideoCallScreen>(screen);
	}
	
	@Override
	public void doRun() {
		VideoCallScreen activity = this.screenRef.get();
		if(activity != null) {
			if(this.mode == 1){
				activity.refreshPendingViews(activity.waitingViewVisible,true);
			}else{
				activity.refreshPendingViews(false, true);
			}
		}
	}
}
