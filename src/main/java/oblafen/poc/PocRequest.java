package oblafen.poc;

/**
 * A PoC request API
 */
public interface PocRequest {
    /**
     * Rejects a PoC request
     */
    void reject();
}
