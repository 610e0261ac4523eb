/*
 * Implemented by a host that can redraw its tab indicators when asked.
 */
package com.meldevo.beam;

public interface Refreshable
{
	public void refreshTabIndicators();
}
