/*
 * Listens for Android location updates and keeps the latest fix rounded to five decimals. It hands
 * each fix to the registered callback. When no callback is set and publishOnFix is true, it
 * publishes the fix as the user's own presence location instead. Publishing compares the fix with
 * the stored own location and posts presence only when that location is invalid or more than 500
 * metres away. The static stop() releases the shared instance and unregisters it from the location
 * manager.
 */
package com.meldevo.portal.controllers;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.meldevo.utils.Log;

import oblafen.buddylist.Buddy;

public class LocationReporter implements LocationListener {

	private static LocationReporter instance;

	public static void stop() {
		if (instance != null) {
			instance.releaseResources();
		}
		// Cleared even when no instance existed, so a repeated stop() does nothing.
		instance = null;
	}

	// --------------------------------------------------------------------------------

	private double latitude;
	private double longitude;
	private LocationManager locationManager;
	private LocationCallback callback;
	private boolean publishOnFix; // when true, the publishLocation() is called in onLocationChanged
	
	private void releaseResources() {
		locationManager.removeUpdates(this);
		locationManager = null;
		callback = null;
		Log.log("### LocationManager: released");
	}
	
	/**
	 * Distance from the last stored fix to the given point, truncated to whole metres. Before any
	 * fix arrives, the stored coordinates are 0,0.
	 */
	public int distanceMeters(double second_lat, double second_lng) {
		float[] result = new float[1];
		Location.distanceBetween(latitude, longitude, second_lat, second_lng, result);
		return (int) result[0];
	}

	@Override
	public void onLocationChanged(Location location) {
		try {
			Log.log("### LocationManager: onLocationChanged");
			// Rounds to five decimals, e.g. 48.1372954 times 100000 rounds to 4813730, which gives
			// 48.1373.
			latitude = ((double) Math.round(location.getLatitude()  * 100000)) / 100000; // Round
			longitude = ((double) Math.round(location.getLongitude() * 100000)) / 100000; // Round
			Log.log("### LocationManager: onLocationChanged: provider=", location.getProvider(), ", lat=", latitude, ", lon=", longitude);
			if (callback == null) {
				if (publishOnFix) {
					publishLocation();
				}
			}
			else {
				// report the location to the callback
				callback.onLocation(latitude, longitude);
			}

		} catch (Throwable t) {
			// Any failure in rounding, publishing or the callback is printed here, so it never
			// propagates out of the listener method.
			t.printStackTrace();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.log("### LocationManager: onProviderDisabled: ", provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.log("### LocationManager: onProviderEnabled: ", provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.log("### LocationManager: onStatusChanged: ", provider, ", status: ", status);
	}

	// --------------------------------------------------------------------------------

	/**
	 * Publish an updated location
	 */
	private void publishLocation() {
		try {
			
			Log.log("LocationController: publishLocation");

			Buddy myself = OblafenController.getInstance().getMyself();
			// Distance from the current fix to the location already stored for the own buddy. E.g.
			// 600 m passes the 500 m threshold below; 400 m does not, unless geoValid is false.
			int distance = distanceMeters(myself.latitude, myself.longitude);
			Log.log("LocationController: publishLocation: distance=", distance);

			// if the distance is larger than ignore threshold, then update the location
			if (!myself.geoValid || distance > 500) {
				// store current location in model
				myself.setGPSLocation(latitude, longitude);
				// post presence
				Log.log("LocationController: publish presence");
				OblafenController.getInstance().publishPresence();
			}

		} catch (Throwable t) {
			Log.logError(t, "LocationController: publishLocation: failed to publish");
		}
	}

	// --------------------------------------------------------------------------------
}
