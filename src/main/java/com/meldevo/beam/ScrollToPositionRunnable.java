package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

/**
 * Jumps to the section tapped before the reload.
 */
class ScrollToPositionRunnable extends RunnableTask 
{
	final ScrollToPositionTask task;
	ScrollToPositionRunnable(ScrollToPositionTask task)
	{
		this.task = task;
	}
	public void doRun()
	{
		ContactPickerFragment.access$2200(this.task.fragment,
				this.task.viewId);
	}
}
