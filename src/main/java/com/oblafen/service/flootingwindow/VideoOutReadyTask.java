package com.oblafen.service.flootingwindow;

import com.meldevo.utils.RunnableTask;

/**
 * If a create is waiting on outgoing video, the task finalizes the session. Otherwise it runs the
 * first pending step among accept session, offer video, accept video offer and unhold. There is no
 * local-video step here.
 */
class VideoOutReadyTask extends RunnableTask {

	final VideoCallScreen activity;
	
	VideoOutReadyTask(VideoCallScreen activity){
		this.activity = activity;
	}
	
	@Override
	public void doRun() {
		
		if(this.activity.pendingVideoOut){
			
			this.activity.finalizeCreateSession();
		}else{
			
			if(this.activity.acceptSessionPending){
				
				this.activity.acceptSession();
			}else if(this.activity.offerVideoPending){
				
				this.activity.offerVideo();
			}else if(this.activity.acceptVideoPending){
				
				this.activity.acceptVideoOffer();
			}else if(this.activity.unholdPending){
				
				this.activity.unholdSession();
			}
		}
	}

}
