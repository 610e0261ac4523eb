package com.oblafen.service.flootingwindow;

import android.view.animation.Animation;

import com.meldevo.utils.Log;

/**
 * Removes the window view only once the hide animation ends, so the animation can play first.
 */
class HideAnimationListener implements Animation.AnimationListener {
	
	final StandOutWindow window2;
	final int id;
	final WindowState window;
	
	HideAnimationListener(StandOutWindow wind, int id, WindowState cachedWindow){
		
		this.window2 = wind;
		this.id = id;
		this.window = cachedWindow;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		Log.log("StandOutWindow: hide: onAnimationEnd: removeView: id=", this.id, " window=", this.window);
		this.window2.windowManager.removeView(this.window);
		// Visibility is reset only after the view has been removed.
		this.window.visibility = 0;
	}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
}
