/*
 * Rotates the six in-call control labels of a VideoCallActivity from one orientation index to
 * another, using angles taken from RotationHelper.
 */
package com.meldevo.beam;

import android.view.animation.AnimationSet;

import com.meldevo.utils.RotationHelper;
import com.meldevo.utils.RunnableTask;

class CallAnimationTask extends RunnableTask
{
	final VideoCallActivity activity;
	final int               startIndex;
	final int               endIndex;

	CallAnimationTask( VideoCallActivity activity, int startIndex,int endIndex )
	{
		this.activity   = activity;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}

	@Override public void doRun()
	{
		float[]      interps        = RotationHelper.getRotationAngles( startIndex,endIndex, true );
		AnimationSet animationSet = RotationHelper.createRotationAnimation( interps[ 0 ],interps[ 1] );
		// One AnimationSet instance is started on every label, so all six turn together.
		activity.endCallText.startAnimation( animationSet );
		activity.removeVideoText.startAnimation( animationSet );
		activity.muteText.startAnimation( animationSet );
		activity.speakerText.startAnimation( animationSet );
		activity.holdText.startAnimation( animationSet );
		activity.otherText.startAnimation( animationSet );
	}
}
