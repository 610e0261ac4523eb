package com.oblafen.service.flootingwindow;

import java.lang.ref.WeakReference;

import com.meldevo.utils.RunnableTask;

/**
 * Holds the screen weakly, so a queued task does not keep it alive.
 */
public class TerminatedDismissTask extends RunnableTask {

	private WeakReference<VideoCallScreen> r;
	
	public TerminatedDismissTask(VideoCallScreen r){
		
		this.r = new WeakReference<>(r);
	}
	
	@Override
	public void doRun() {
		
		if(this.r != null) {
			
			try {
				
				VideoCallScreen activity = this.r.get();
			
				// terminated, finish activity
				if(activity != null) {
				
					activity.callFinisher.finish();
				}
				
			} finally {
			
				// Clearing the reference makes any later run a no-op, even if finishing threw.
				this.r = null;
			}
		}
	}
}
