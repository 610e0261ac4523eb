/*
 * Task that asks the contacts fragment to refresh its list view.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class ListRefreshTask extends RunnableTask
{
	final ContactsFragment owner;
	ListRefreshTask(ContactsFragment owner)
	{
		this.owner = owner;
	}
	public void doRun()
	{
		owner.refreshListView();
	}
}
