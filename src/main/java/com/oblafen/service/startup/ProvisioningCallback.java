package com.oblafen.service.startup;

/**
 * Provisioning callback.
 */
public interface ProvisioningCallback {
    /**
     * Called on success.
     */
    void onSucceeded3();
    
    /**
     * Called on failure.
     * 
     * @param errorCode error code
     * @param exceptionMessage error message
     */
    void onFailed3(int errorCode, String exceptionMessage);
}
