package com.oblafen.service.flootingwindow;

import android.view.animation.Animation;

import com.meldevo.utils.Log;

class CloseAnimationListener implements Animation.AnimationListener {

	final StandOutWindow window2;
	final int id;
	final WindowState window;
	
	CloseAnimationListener(StandOutWindow wind, int id, WindowState cachedWindow){
		
		this.window2 = wind;
		this.id = id;
		this.window = cachedWindow;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Holds the shared lock, so removal, cache cleanup and the foreground check happen as one
		// step.
		synchronized (StandOutWindow.lock) {
			Log.log("StandOutWindow: close: onAnimationEnd: id=", this.id);
			// Prefers the view currently cached under this id. It falls back to the view captured
			// when closing began.
			WindowState cachedWindow = this.window2.getWindow(this.id);
			if (cachedWindow != null) {
            Log.log("StandOutWindow: close: onAnimationEnd: removeView: id=",
                    this.id,
                    " cachedWindow=",
                    cachedWindow);
            this.window2.windowManager.removeView(cachedWindow);
			} else {
            Log.log("StandOutWindow: close: onAnimationEnd: removeView: id=",
                    this.id,
                    " window=",
                    this.window);
            this.window2.windowManager.removeView(this.window);
			}
			this.window.visibility = 0;
			Log.log("StandOutWindow: close: removeCache: id=", this.id);
			// The entry is removed from the cache before the remaining windows are counted below.
			StandOutWindow.windowCache.removeCache(this.id,this.window2.getClass());
			
			// leave the foreground once no windows remain
			if(this.window2.getWindowIds().size() == 0) {

				this.window2.foreground = false;
				Log.logToSinks("StandOutWindow: stopForeground");
				// Passing true also removes the service's foreground notification.
				this.window2.stopForeground(true);
			}
		}
	}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
}
