package com.ixdario.gmdeviceidlib;

/**
 * The device id could not be made.
 */
public class DevicePrintException extends Exception {
    private static final long serialVersionUID = 1L;

    public DevicePrintException(String message) {
        super(message);
    }

    public DevicePrintException(String message, Throwable cause) {
        super(message, cause);
    }
}
