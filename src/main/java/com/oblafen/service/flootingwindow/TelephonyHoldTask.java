package com.oblafen.service.flootingwindow;

import oblafen.mmtel.MMtelSession;

import com.meldevo.utils.RunnableTask;

/**
 * Task that hands a captured secondary telephony session to the call screen's incoming-call
 * handler, holding both strongly.
 */
class TelephonyHoldTask extends RunnableTask {

	final VideoCallScreen activity;
	final MMtelSession session;
	
	TelephonyHoldTask(VideoCallScreen activity, MMtelSession session){
		this.activity = activity;
		this.session = session;
	}
	
	@Override
	public void doRun() {
		
		this.activity.handleIncomingSecondaryCall(this.session);
	}

}
