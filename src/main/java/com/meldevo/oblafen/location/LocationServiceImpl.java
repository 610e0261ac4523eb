package com.meldevo.oblafen.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.meldevo.oblafen.InternalService;
import com.meldevo.oblafen.OblafenClientImpl;
import com.meldevo.utils.Log;

import oblafen.location.LocationService;

/**
 * The "location" service: follows the device's location through Android's LocationManager while
 * signed in, and gives the best fix it knows.
 */
public class LocationServiceImpl extends InternalService implements LocationService, LocationListener {

    /** A fix older than this loses to a newer, less accurate one. */
    private static final long MAX_FIX_AGE = 2 * 60 * 1000L;
    private static final long MIN_UPDATE_TIME = 60 * 1000L;
    private static final float MIN_UPDATE_DISTANCE = 50f;

    private final LocationManager locationManager;
    private Location lastLocation;
    private boolean isListening;

    public LocationServiceImpl(OblafenClientImpl oblafenClient) {
        super(oblafenClient);
        locationManager = (LocationManager) oblafenClient.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    //-----------------------------------------------------------------
    // InternalService
    //-----------------------------------------------------------------
    @Override
    public String getName() {
        return "location";
    }

    @Override
    public void onProvisioned() {
    }

    @Override
    public void onSignIn() {
        startUpdates();
    }

    @Override
    public void onSignOut() {
        stopUpdates();
    }

    @Override
    public void terminate() {
        stopUpdates();
    }

    //-----------------------------------------------------------------
    // LocationService
    //-----------------------------------------------------------------
    /**
     * The fix from the updates, or else the best last known fix of the providers; null if none.
     */
    @Override
    public synchronized Location getLastLocation() {
        if (locationManager != null) {
            for (String provider : locationManager.getProviders(true)) {
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (isBetter(location, lastLocation)) {
                        lastLocation = location;
                    }
                } catch (SecurityException e) {
                    Log.logToSinks("LocationServiceImpl: getLastLocation: no permission for ", provider);
                }
            }
        }
        Log.logToSinks("LocationServiceImpl: getLastLocation: location=", lastLocation);
        return lastLocation;
    }

    private synchronized void startUpdates() {
        if (isListening || locationManager == null) {
            return;
        }
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this, Looper.getMainLooper());
                isListening = true;
            } catch (SecurityException e) {
                Log.logToSinks("LocationServiceImpl: startUpdates: no permission for ", provider);
            } catch (IllegalArgumentException e) {
                Log.logToSinks("LocationServiceImpl: startUpdates: no provider ", provider);
            }
        }
        Log.logToSinks("LocationServiceImpl: startUpdates: listening=", isListening);
    }

    private synchronized void stopUpdates() {
        if (isListening && locationManager != null) {
            locationManager.removeUpdates(this);
        }
        isListening = false;
    }

    /**
     * A newer fix wins once the current one is stale; otherwise the more accurate one.
     */
    private static boolean isBetter(Location location, Location current) {
        if (location == null) {
            return false;
        }
        if (current == null) {
            return true;
        }
        long timeDelta = location.getTime() - current.getTime();
        if (timeDelta > MAX_FIX_AGE) {
            return true;
        }
        if (timeDelta < -MAX_FIX_AGE) {
            return false;
        }
        return location.getAccuracy() <= current.getAccuracy() || timeDelta > 0 && location.getProvider() != null
                && location.getProvider().equals(current.getProvider());
    }

    //-----------------------------------------------------------------
    // LocationListener
    //-----------------------------------------------------------------
    @Override
    public synchronized void onLocationChanged(Location location) {
        if (isBetter(location, lastLocation)) {
            lastLocation = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
