package com.oblafen.service.startup;

/**
 * Provisioning callback.
 */
public interface ProvisioningCallback {
    /**
     * Called on success.
     */
    void onProvisioningSucceeded();
    
    /**
     * Called on failure.
     * 
     * @param errorCode error code
     * @param exceptionMessage error message
     */
    void onProvisioningFailed(int errorCode, String exceptionMessage);
}
