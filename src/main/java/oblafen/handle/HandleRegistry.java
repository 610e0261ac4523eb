/*
 * Declares a service through which SessionHandle objects are registered.
 */
package oblafen.handle;

import oblafen.BuddyService;

public interface HandleRegistry extends BuddyService {

    public void registerHandle(SessionHandle handle);
   
}
