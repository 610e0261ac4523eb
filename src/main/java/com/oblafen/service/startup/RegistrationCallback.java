package com.oblafen.service.startup;

/**
 * Registration callback.
 */
public interface RegistrationCallback {
    /**
     * Called on success.
     */
    void onRegistrationSucceeded();
    
    /**
     * Called on failure.
     * @param errorCode error code
     * @param exceptionMessage exception message
     */
    void onRegistrationFailed(int errorCode, String exceptionMessage);
}
