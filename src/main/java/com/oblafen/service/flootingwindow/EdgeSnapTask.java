/*
 * Timer task that snaps floating window 4 toward the left edge, or toward the right edge in
 * right-to-left languages. The constructor fixes the target x and a clamped target y. Each tick
 * posts a WindowMoveTask to the window's handler, which does the actual move.
 */
package com.oblafen.service.flootingwindow;

import com.meldevo.beam.UiCommons;

import java.util.TimerTask;

class EdgeSnapTask extends TimerTask {

	final FloatingChatWindow window;
	int startX;
	int targetY;
	
	public EdgeSnapTask(FloatingChatWindow window){
		
		this.window = window;
		
		WindowState wv = this.window.getWindow(4);			
		StandOutWindow.StandOutLayoutParams params = wv.getLayoutParams();
		
		this.startX = 0;
		
		if(UiCommons.isRtlLanguage()) {
			
			this.startX = this.window.getResources().getDisplayMetrics().widthPixels;
		}
		
		int screenHeight = this.window.getResources().getDisplayMetrics().heightPixels;
		
		// target position
		this.targetY = Math.max(screenHeight/12,params.y);
		// Example: a height of 1200 clamps y to at least 100 and at most 1100 minus wv.getWidth().
		this.targetY = Math.min(screenHeight*11/12 - wv.getWidth(),this.targetY);
	}
	
	@Override
	public void run(){
		
		try {
			WindowState wv = this.window.getWindow(4);
			if (wv == null) {
				this.cancel();
				this.window.snapTimer.cancel();
				return;
			}
			StandOutWindow.StandOutLayoutParams params = wv.getLayoutParams();
			
			this.window.handler.post(new WindowMoveTask(this, wv, params));
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
}
