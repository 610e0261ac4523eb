package com.oblafen.service.startup;

/**
 * Startup exception.
 */
public class StartupException extends Exception {
    /**
     * Error code.
     */
    public int loggedErrorCode;
    
    /**
     * Error message.
     */
    public String exceptionMessage;
    
    /**
     * Constructor.
     * @param errorCodeParam error code
     * @param errorMessageParam error message
     */
    public StartupException(int errorCodeParam, String errorMessageParam) {
        // The message is kept both as the exception message and as a public field that the startup
        // tasks pass on to their callbacks.
        super(errorMessageParam);
        this.loggedErrorCode = errorCodeParam;
        this.exceptionMessage = errorMessageParam;
    }
}
