/*
 * Buddy service that exposes the last Android location.
 */
package oblafen.location;

import android.location.Location;

import oblafen.BuddyService;

public interface LocationService extends BuddyService {

	public Location getLastLocation();

}
