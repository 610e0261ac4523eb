/*
 * UI-thread step posted by FadeOutTask. It plays the fade animation on the picker's dimmed overlay
 * and marks the overlay invisible.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class FadeOutRunnable extends RunnableTask
{
	final FadeOutTask task;
	FadeOutRunnable(FadeOutTask task)
	{
		this.task = task;
	}
	public void doRun() 
	{
		task.fragment.dimmedOverlay
				.startAnimation(task.animation);
		task.fragment.dimmedOverlay
				.setVisibility(View.INVISIBLE);
	}
}
