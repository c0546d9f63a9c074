/*
 * Checked exception with an optional message; the no-argument constructor leaves the message null.
 */
package com.wm.edi.standard.framework;

public class UnknownStandardException extends Exception {

	public UnknownStandardException() {
	}

	public UnknownStandardException(String message) {
		super(message);
	}
	
}
