/*
 * Finishes closing a floating window once its close animation ends. Under StandOutWindow.lock it
 * removes the view from the window manager, marks the window gone and drops its id from the shared
 * window cache. It then takes the service out of the foreground when no window ids remain. The
 * start and repeat callbacks do nothing.
 */
package com.oblafen.service.flootingwindow;

import android.view.animation.Animation;

import com.meldevo.utils.Log;

class CloseAnimationListener implements Animation.AnimationListener {

	final StandOutWindow service;
	final int id;
	/**
	 * Window captured when the close began; it is the fallback when the service no longer finds a
	 * window for id, and it is always the one marked gone.
	 */
	final WindowState window;
	
	CloseAnimationListener(StandOutWindow service, int id, WindowState cachedWindow){
		
		this.service = service;
		this.id = id;
		this.window = cachedWindow;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The removal, the cache update and the empty check run as one step for any code that
		// synchronizes on the same lock.
		synchronized (StandOutWindow.lock) {
			Log.log("StandOutWindow: close: onAnimationEnd: id=", this.id);
			// Prefers the window currently registered for id, which may be a different object from
			// the one captured at construction.
			WindowState cachedWindow = this.service.getWindow(this.id);
			if (cachedWindow != null) {
            Log.log("StandOutWindow: close: onAnimationEnd: removeView: id=",
                    this.id,
                    " cachedWindow=",
                    cachedWindow);
            this.service.windowManager.removeView(cachedWindow);
			} else {
            Log.log("StandOutWindow: close: onAnimationEnd: removeView: id=",
                    this.id,
                    " window=",
                    this.window);
            this.service.windowManager.removeView(this.window);
			}
			this.window.visibility = WindowState.VISIBILITY_GONE;
			Log.log("StandOutWindow: close: removeCache: id=", this.id);
			StandOutWindow.windowCache.removeCache(this.id,this.service.getClass());
			
			// leave the foreground once no windows remain
			if(this.service.getWindowIds().size() == 0) {

				this.service.foreground = false;
				Log.logToSinks("StandOutWindow: stopForeground");
				this.service.stopForeground(true);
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
