package com.meldevo.beam.pulling;

/**
 * When set on PullToRefreshBase, this takes priority over PullDirectionListener.
 */
public interface RefreshListener {

	/**
	 * Called when the user has initiated a refresh via the pull gesture.
	 */
	void onRefresh();
}
