package com.oblafen.service.flootingwindow;

import android.view.View;

import com.meldevo.utils.RunnableTask;

import oblafen.media.VideoInHandle;

/**
 * Reacts to video removal by mode; any other mode does nothing. Mode 3 removes video entirely.
 * Mode 2 suspends the incoming stream from the mini view and resumes it in the main view. It also
 * hides the outgoing view and refreshes visibility and the pending views.
 */
class VideoRemovedTask extends RunnableTask {
	
	final VideoCallScreen activity;
	final int mode;
	
	VideoRemovedTask(VideoCallScreen activity, int mode){
		this.activity = activity;
		this.mode = mode;
	}
	
	@Override
	public void doRun() {
		
		if(this.mode == 3){
		
			this.activity.removeVideo(false, true);
		}else if(this.mode == 2){
			
			VideoInHandle videoIn = this.activity.miniVideoIn.suspend();
			this.activity.miniVideoIn.setVisibility(View.GONE);
			
			this.activity.mainVideoIn.resume(videoIn);
			
			this.activity.videoOut.setVisibility(View.GONE);
			
			this.activity.updateVideoViewVisibility(false, true);
			this.activity.refreshPendingViews(false, false);
		}
	}

}
