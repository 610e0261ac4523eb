/*
 * Receives each vertical offset the pull view scrolls to, including animation frames.
 */
package com.meldevo.beam.pulling;

public interface ScrollListener {

	public void onScrolled(int offset);
}
