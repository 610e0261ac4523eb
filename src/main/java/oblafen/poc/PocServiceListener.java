package oblafen.poc;

/**
 * PoC service API listener
 */
public interface PocServiceListener {
    /**
     * Called when a PoC request is arrived
     * @param request PoC request
     */
    void onInvitationReceived(PocSessionInvitation invitation);
}
