package oblafen.poc;

import oblafen.BuddyService;

/**
 * PoC service API
 */
public interface PocService extends BuddyService {
    /**
     * Registers a PoC service listener
     * @param listener listener for PoC service API
     */
    void setPocServiceListener(PocServiceListener listener);
}
