/*
 * Buddy service with a setter for its gaming listener.
 */
package oblafen.gaming;

import oblafen.BuddyService;

public interface GamingService extends BuddyService {
    void setGamingListener(GamingListener listener);
}
