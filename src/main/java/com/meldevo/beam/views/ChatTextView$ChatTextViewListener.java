/*
 * Callback the view calls after toggling an entry, so its host redraws.
 */
package com.meldevo.beam.views;

public interface ChatTextView$ChatTextViewListener {
	public void refresh();
}
