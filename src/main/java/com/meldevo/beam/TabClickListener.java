package com.meldevo.beam;

import com.meldevo.beam.views.SlidingTabLayout$OnTabClickListener;

/**
 * Forwards tab clicks from the sliding tab layout to the recent calls fragment.
 */
class TabClickListener implements SlidingTabLayout$OnTabClickListener {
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
	public void a(final int position) {
		this.owner.onTabClicked(position);
	}

}
