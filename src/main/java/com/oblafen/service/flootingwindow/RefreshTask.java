/*
 * Task that shows the session's debug statistics in the fps text view, showing an empty string
 * while there is no session.
 */
package com.oblafen.service.flootingwindow;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class RefreshTask extends RunnableTask {

	final VideoCallScreen activity;
	
	RefreshTask(VideoCallScreen activity){
		this.activity = activity;
	}
	
	@Override
	public void doRun() {
		
		String stats = (this.activity.session == null) ? "" : this.activity.session.getDebugStats();
		this.activity.fpsText.setText(stats);
		this.activity.fpsText.setVisibility(View.VISIBLE);
	}

}
