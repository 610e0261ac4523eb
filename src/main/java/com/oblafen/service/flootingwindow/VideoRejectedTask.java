package com.oblafen.service.flootingwindow;

import android.view.View;

import com.meldevo.utils.RunnableTask;

/**
 * Handles a rejected video change by mode. Mode 0 removes video; mode 2 hides the mini incoming
 * view and refreshes view visibility and the pending views. Any other mode does nothing.
 */
class VideoRejectedTask extends RunnableTask {

	final VideoCallScreen activity;
	final int mode;
	
	VideoRejectedTask(VideoCallScreen activity, int mode){
		
		this.activity = activity;
		this.mode = mode;
	}
	
	@Override
	public void doRun() {
		
		if(this.mode == 0){
			
			this.activity.removeVideo(false, true);
		}else if(this.mode == 2){
			
			this.activity.miniVideoIn.setVisibility(View.GONE);
			this.activity.updateVideoViewVisibility(false,false);
			this.activity.refreshPendingViews(false, false);
		}
	}

}
