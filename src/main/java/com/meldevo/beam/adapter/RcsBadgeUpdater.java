/*
 * Runnable posted to the UI thread that shows or hides the check task's holder badge by the
 * capability result.
 */
package com.meldevo.beam.adapter;

import android.view.View;

class RcsBadgeUpdater implements Runnable
{
	final RcsCapabilityCheckTask checkTask;
	final boolean rcsCapable;
	RcsBadgeUpdater(RcsCapabilityCheckTask checkTask, boolean rcsCapable)
	{
		this.checkTask = checkTask;
		this.rcsCapable = rcsCapable;
	}
	@Override
	public void run()
	{
		checkTask.holder.rcsBadge.setVisibility(rcsCapable ? View.VISIBLE : View.GONE);
	}
}
