/*
 * Callback pair signalling a start and a matching stop.
 */
package com.meldevo.portal.controllers;

public interface StateListener {
	public void onStart();
	public void onStop();
}
