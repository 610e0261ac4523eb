package oblafen.poc;

/**
 * A callback of the PoC grouo call administration
 */
public interface PocCallback {
    /**
     * Called when we connected to a group call table
     */
    void onConnected();
    
    /**
     * Called when an entry in the PoC group call table has been changed
     * @param entry original entry
     * @param index index of entry in the table
     */
    void onItemUpdated(PocEntry entry, int index);
    
    /**
     * Called when we are unexpectedly disconnected from group call table
     */
    void onDisconnected();
}
