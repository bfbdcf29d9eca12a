package com.dorrotro.authenticator;

/**
 * An authenticator kernel failure.
 */
public class AKException extends Exception {
    private static final long serialVersionUID = 1L;

    public AKException(String message) {
        super(message);
    }

    public AKException(String message, Throwable cause) {
        super(message, cause);
    }
}
