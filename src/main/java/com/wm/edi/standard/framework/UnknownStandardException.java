package com.wm.edi.standard.framework;

public class UnknownStandardException extends Exception {

	public UnknownStandardException() {
	}

	public UnknownStandardException(String arg0) {
		super(arg0);
	}
	
}
