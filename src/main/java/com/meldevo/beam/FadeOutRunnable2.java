/*
 * UI-thread step posted by OverlayHideTask. It plays the fade animation on the contacts fragment's
 * dimmed overlay and marks the overlay invisible.
 */
package com.meldevo.beam;

import android.view.View;

import com.meldevo.utils.RunnableTask;

class FadeOutRunnable2 extends RunnableTask
{
	final OverlayHideTask task;
	FadeOutRunnable2(OverlayHideTask task)
	{
		this.task = task;
	}

	public void doRun()
	{
		task.owner.dimmedOverlay.startAnimation(task.animation);
		task.owner.dimmedOverlay.setVisibility(View.INVISIBLE);
	}
}
