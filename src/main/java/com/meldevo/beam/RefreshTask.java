/*
 * Refreshes the recent-calls fragment's current tab. Unlike RefreshAdapterTask, it does not notify
 * the adapter.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class RefreshTask extends RunnableTask {
	final RecentCallsFragment	owner;

	RefreshTask(RecentCallsFragment owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.meldevo.utils.RunnableTask#doRun()
	 */
	@Override
	public void doRun() {
		this.owner.refreshTab();
	}
}
