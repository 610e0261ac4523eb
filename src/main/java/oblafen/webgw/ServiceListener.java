package oblafen.webgw;

import oblafen.BuddyService;

/**
 * The web gateway service, given out by getService("webgw").
 */
public interface ServiceListener extends BuddyService {
}
