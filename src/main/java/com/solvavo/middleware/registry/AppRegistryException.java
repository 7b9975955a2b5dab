package com.solvavo.middleware.registry;

/**
 * Carries a numeric error code string such as 10503 alongside a message.
 */
public class AppRegistryException extends Exception {
    
    private String errorCode_ = "";
    private String message_ = "";
    
    public AppRegistryException (String errorCode, String message) {
        errorCode_ = errorCode;
        message_ = message;
    }
    
    /**
     * Get the errorCode part of the application registry exception.
     *
     * @return errorCode
     */
    public String getErrorCode() { 
        return errorCode_; 
    }
    
    /**
     * Get the message part of the application registry exception.
     *
     * @return message
     */
    public String getMessage() { 
        // The message is kept in its own field because none is passed to Exception.
        return message_; 
    }
}
