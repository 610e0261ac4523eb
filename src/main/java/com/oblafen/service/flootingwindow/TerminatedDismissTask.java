package com.oblafen.service.flootingwindow;

import java.lang.ref.WeakReference;

import com.meldevo.utils.RunnableTask;

/**
 * One-shot task that ends the call screen through its call finisher. The finally block clears the
 * reference, so any later run does nothing, even if finish throws.
 */
public class TerminatedDismissTask extends RunnableTask {

	private WeakReference<VideoCallScreen> screenRef;
	
	public TerminatedDismissTask(VideoCallScreen screen){
		
		this.screenRef = new WeakReference<>(screen);
	}
	
	@Override
	public void doRun() {
		
		if(this.screenRef != null) {
			
			try {
				
				VideoCallScreen activity = this.screenRef.get();
			
				// terminated, finish activity
				if(activity != null) {
				
					activity.callFinisher.finish();
				}
				
			} finally {
			
				this.screenRef = null;
			}
		}
	}
}
