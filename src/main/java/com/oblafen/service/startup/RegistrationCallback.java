package com.oblafen.service.startup;

/**
 * Registration callback.
 */
public interface RegistrationCallback {
    /**
     * Called on success.
     */
    void onSucceeded2();
    
    /**
     * Called on failure.
     * @param errorCode error code
     * @param exceptionMessage exception message
     */
    void onFailed2(int errorCode, String exceptionMessage);
}
