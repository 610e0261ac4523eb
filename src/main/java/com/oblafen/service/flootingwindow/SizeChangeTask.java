/*
 * Rotates the four call-control labels between two orientation states. RotationHelper turns the
 * states into angles and builds one animation set, which each label then starts.
 */
package com.oblafen.service.flootingwindow;

import android.view.animation.AnimationSet;

import com.meldevo.utils.RotationHelper;
import com.meldevo.utils.RunnableTask;

class SizeChangeTask extends RunnableTask {
	
	final VideoCallScreen activity;
	final int fromState;
	final int toState;
	
	SizeChangeTask(VideoCallScreen activity, int fromState, int toState){
		this.activity = activity;
		this.fromState = fromState;
		this.toState = toState;
	}

	@Override
	public void doRun() {
		// The first two angles are passed to the animation builder in order.
		float[] rotation = RotationHelper.getRotationAngles(this.fromState,this.toState,true);
		AnimationSet animations = RotationHelper.createRotationAnimation(rotation[0], rotation[1]);
		this.activity.switchCamText.startAnimation(animations); 
		this.activity.endText.startAnimation(animations);
		this.activity.removeVideoText.startAnimation(animations);
		this.activity.speakerText.startAnimation(animations);
	}

}
