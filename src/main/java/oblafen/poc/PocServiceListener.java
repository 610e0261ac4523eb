package oblafen.poc;

/**
 * PoC service API listener
 */
public interface PocServiceListener {
    /**
     * Called when a PoC request is arrived
     * @param invitation the incoming PoC session
     */
    void onInvitationReceived(PocSessionInvitation invitation);
}
