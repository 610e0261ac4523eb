/*
 * Declares a single no-argument refresh callback that returns nothing.
 */
package com.meldevo.beam;

public interface ContactsRefreshCallback {

	public void refresh();
}
