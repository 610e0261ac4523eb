/*
 * Refreshes the recent-calls tab, then tells the list adapter its data changed. The notify is
 * skipped when the fragment has no adapter.
 */
package com.meldevo.beam;

import com.meldevo.utils.RunnableTask;

class RefreshAdapterTask extends RunnableTask {
	final RecentCallsFragment	owner;

	RefreshAdapterTask(RecentCallsFragment owner) {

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

		if (this.owner.adapter != null) {
			this.owner.adapter.notifyDataSetChanged();
		}

	}

}
