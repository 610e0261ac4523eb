package com.meldevo.beam.pulling;

/**
 * Listener for state changes of the pull header during a pull cycle.
 */
public interface PullHeaderListener {

    /**
     * Called when the pull has gone far enough that releasing it starts a refresh.
     */
    public void onReleaseToRefresh();

    /**
     * Callback after the hide event is complete.
     */
    public void onReset();

	/**
	 * Called when a refresh starts, after the refreshing label has been set.
	 */
	public void onRefreshing();

}
