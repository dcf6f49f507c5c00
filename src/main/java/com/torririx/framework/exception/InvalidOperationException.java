/*
 * Checked exception that carries an optional detail message and adds no state or behavior beyond
 * Exception.
 */
package com.torririx.framework.exception;

public class InvalidOperationException extends Exception  {

	private static final long serialVersionUID = 1L;

	public InvalidOperationException() {
	}

	public InvalidOperationException(String s) {
		super(s);
	}

}
