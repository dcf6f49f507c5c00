/*
 * Checked exception whose only constructors are a bare one and one that passes a detail message
 * straight to Exception.
 */
package com.torririx.framework.exception;

public class TorririxReadingException extends Exception {

	private static final long serialVersionUID = 1L;

	public TorririxReadingException() {
	}

	public TorririxReadingException(String s) {
		super(s);
	}

}
