/*
 * Receives each rounded position fix that LocationReporter reports.
 */
package com.meldevo.portal.controllers;

public interface LocationCallback {
	public void onLocation(double latitude, double longitude);
}
