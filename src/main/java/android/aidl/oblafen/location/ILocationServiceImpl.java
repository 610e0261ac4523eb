/*
 * Presents a remote ILocationService as a local LocationService. getLastLocation forwards the call
 * over binder, and a RemoteException is printed and turned into null. Callers therefore see the
 * same null for a transport failure as for no known location.
 */
package android.aidl.oblafen.location;

import android.location.Location;
import android.os.RemoteException;

import oblafen.location.LocationService;

public class ILocationServiceImpl implements LocationService {

    private final ILocationService iService;

    public ILocationServiceImpl(ILocationService service) {

        this.iService = service;
    }

    @Override
    public Location getLastLocation() {
        try {
            return iService.getLastLocation();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void terminate() {

    }

    public String getName() {
        return "location";
    }

    public int getState() {
        return 0;
    }
}
