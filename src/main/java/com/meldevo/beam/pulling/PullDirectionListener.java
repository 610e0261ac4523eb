/*
 * Told which end a pull refresh came from, when no RefreshListener is set.
 */
package com.meldevo.beam.pulling;

public interface PullDirectionListener {

	void onPullStart();

	void onPullEnd();
}
