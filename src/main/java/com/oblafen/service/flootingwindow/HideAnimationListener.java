/*
 * Finishes hiding a floating window when its hide animation ends, by removing the captured view
 * from the window manager and marking it gone.
 */
package com.oblafen.service.flootingwindow;

import android.view.animation.Animation;

import com.meldevo.utils.Log;

class HideAnimationListener implements Animation.AnimationListener {
	
	final StandOutWindow service;
	final int id;
	final WindowState window;
	
	HideAnimationListener(StandOutWindow service, int id, WindowState cachedWindow){
		
		this.service = service;
		this.id = id;
		this.window = cachedWindow;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		Log.log("StandOutWindow: hide: onAnimationEnd: removeView: id=", this.id, " window=", this.window);
		// Unlike the close listener, this neither updates the window cache nor changes the
		// service's foreground state.
		this.service.windowManager.removeView(this.window);
		this.window.visibility = WindowState.VISIBILITY_GONE;
	}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
}
