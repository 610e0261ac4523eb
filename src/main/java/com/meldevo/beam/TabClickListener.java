/*
 * Forwards a tab click from the sliding tab layout to the recent-calls fragment's onTabClicked
 * with the same position.
 */
package com.meldevo.beam;

import com.meldevo.beam.views.SlidingTabLayout;

class TabClickListener implements SlidingTabLayout.OnTabClickListener {
	final RecentCallsFragment	owner;

	TabClickListener(RecentCallsFragment owner) {

		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.meldevo.beam.views.SlidingTabLayout$OnTabClickListener#a(int)
	 */
	@Override
	public void onTabClicked(final int position) {
		this.owner.onTabClicked(position);
	}

}
