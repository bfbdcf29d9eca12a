package com.garletra.uaf.ver0100.types;

public class UafException extends Exception {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/** The error. */
	private final UafError.Error error;

	/**
	 * Instantiates UafException with an error.
	 *
	 * @param error the error.
	 */
	public UafException(UafError.Error error) {
		// error.text() is called without a check, so a null error throws NullPointerException
		// here.
		super(error.text());
		this.error = error;
	}
	
	/**
	 * Instantiates UafException with error and message.
	 *
	 * @param error the error.
	 * @param message the message.
	 */
	public UafException(UafError.Error error, String message) {
		// Error text "X" with message "m" gives "X (m)". A null message leaves the text unchanged.
		super(error.text() + ( message != null ? " (" + message + ")" : ""));
		this.error = error;
	}
	
	/**
	 * Get error. 
	 */
	public UafError.Error error() {
		return error;
	}
}
