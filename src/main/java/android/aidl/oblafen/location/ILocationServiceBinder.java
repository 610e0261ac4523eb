/*
 * Exposes a local LocationService over binder by passing the stub's getLastLocation straight to
 * it. A null result travels as the stub's 0 marker.
 */
package android.aidl.oblafen.location;

import android.location.Location;

import oblafen.location.LocationService;

public class ILocationServiceBinder extends ILocationService$Stub {

    private final LocationService service;

    public ILocationServiceBinder(LocationService service) {
        this.service = service;
    }

    @Override
    public Location getLastLocation()
    {

        return service.getLastLocation();
    }
}
