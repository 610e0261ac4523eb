/*
 * Delayed step posted by SideIndexTouchListener2. It has the contacts fragment display the list
 * item for the latest touch.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class SideIndexResetRunnable extends RunnableTask
{
	final SideIndexTouchListener2 owner;
	SideIndexResetRunnable(SideIndexTouchListener2 owner)
	{
		this.owner = owner;
	}
	public void doRun()
	{
		owner.owner.displayListItem();
	}
}
