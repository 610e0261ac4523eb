/*
 * Timer task that creates the screen's session; exceptions are printed, not rethrown, so the timer
 * thread is not killed.
 */
package com.oblafen.service.flootingwindow;

import java.util.TimerTask;

class DelayedSessionTask extends TimerTask {
	
	final VideoCallScreen activity;
	
	DelayedSessionTask(VideoCallScreen activity){
		
		this.activity = activity;
	}
	
	@Override
	public void run(){
		
		try{
		
			this.activity.createSession();
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}

}
