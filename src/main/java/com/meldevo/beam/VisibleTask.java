/*
 * Runs when the recent-calls screen becomes visible, holding the fragment's state lock. An added
 * fragment reloads its call history; a fragment not yet added just sets loadRequested.
 */
package com.meldevo.beam;

import com.meldevo.utils.Log;
import com.meldevo.utils.RunnableTask;

class VisibleTask extends RunnableTask {
	final RecentCallsFragment	owner;

	VisibleTask(RecentCallsFragment owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.meldevo.utils.RunnableTask#doRun()
	 */
	@Override
	public void doRun() {
		Log.log(RecentCallsFragment.TAG, " onVisible: before lock");
		synchronized (this.owner.stateLock) {

			// Don't process if the fragment is not added.
			if (this.owner.isAdded()) {
				Log.log(RecentCallsFragment.TAG, " onVisible: isAdded=true");
				// The delayed refresh runs only on the recent-call tab, while the history reload
				// runs on every tab.
				if (this.owner.currentTab == CallTab.TAB_RECENT_CALL) {
					this.owner.refreshDelayed();
				}
				this.owner.reloadCallHistoryAsync();
			} else {// Mark the load as requested.
				Log.log(RecentCallsFragment.TAG, " onVisible: isAdded=false");
				this.owner.loadRequested = true;
			}
		}
		Log.log(RecentCallsFragment.TAG, " onVisible: after lock");
	}

}
