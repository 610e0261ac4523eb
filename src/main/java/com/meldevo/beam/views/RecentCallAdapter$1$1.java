/*
 * Runnable run on the UI thread that shows the row's badge icon when the background capability
 * check found a match and hides it otherwise.
 */
package com.meldevo.beam.views;

import android.view.View;

class RecentCallAdapter$1$1 implements Runnable {
	final RecentCallAdapter$1 outer;
	final boolean hasCapability;
	
	RecentCallAdapter$1$1(RecentCallAdapter$1 outer, boolean hasCapability){
		this.outer = outer;
		this.hasCapability = hasCapability;
	}
	
	@Override
	public void run(){
		outer.holder.badgeIcon.setVisibility((hasCapability) ? View.VISIBLE : View.GONE);
	}
}
