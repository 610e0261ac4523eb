package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

/**
 * Runs the call screen's first pending step in this order: create session, accept session, offer
 * video, accept video offer, unhold, then offer local video. Only one step runs per call, and with
 * no flag set the task does nothing.
 */
class VideoInReadyTask extends RunnableTask {

	final VideoCallScreen activity;
	
	VideoInReadyTask(VideoCallScreen activity){
		this.activity = activity;
	}
	
	@Override
	public void doRun() {
		
		if(this.activity.createSessionPending){
			
			this.activity.createSession();
		}else if(this.activity.acceptSessionPending){
			
			this.activity.acceptSession();
		}else if(this.activity.offerVideoPending){
			
			this.activity.offerVideo();
		}else if(this.activity.acceptVideoPending){
			
			this.activity.acceptVideoOffer();
		}else if(this.activity.unholdPending){
			
			this.activity.unholdSession();
		}else if(this.activity.addingLocalVideo){
			
			this.activity.offerLocalVideo();
		}
	}

}
