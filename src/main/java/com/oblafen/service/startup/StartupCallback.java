package com.oblafen.service.startup;

/**
 * Startup callback.
 */
public interface StartupCallback {
    /**
     * Called on success.
     */
    void onSucceeded();
    
    /**
     * Called on failure.
     * @param errorCode error code
     * @param exceptionMessage exception message
     */
    void onFailed(int errorCode, String exceptionMessage);
}
