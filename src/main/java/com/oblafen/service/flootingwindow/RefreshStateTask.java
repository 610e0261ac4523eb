/*
 * Task that refreshes the screen's switch-call area. It does nothing once the weakly referenced
 * screen has been garbage collected.
 */
package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

import java.lang.ref.WeakReference;

class RefreshStateTask extends RunnableTask {

	private final WeakReference<VideoCallScreen> screenRef;
	
	public RefreshStateTask(VideoCallScreen screen){
	
		this.screenRef = new WeakReference<VideoCallScreen>(screen);
	}
	
	@Override
	public void doRun() {
		VideoCallScreen activity = this.screenRef.get();
		if(activity != null) {
			activity.refreshSwitchCallArea();
		}
	}

}
