/*
 * Posted to the list view by ScrollToPositionTask, so the scroll runs on a later UI-loop pass,
 * after the new adapter has been set.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ScrollToPositionRunnable extends RunnableTask 
{
	final ScrollToPositionTask task;
	ScrollToPositionRunnable(ScrollToPositionTask task)
	{
		this.task = task;
	}
	public void doRun()
	{
		this.task.fragment.scrollToPosition(
				this.task.viewId);
	}
}
