/*
 * Checked exception offering a no-argument constructor and one taking a message.
 */
package com.torririx.framework.xml.exception;

public class XMLException extends Exception {
	public XMLException() {
		super();
	}

	public XMLException(String s) {
		super(s);
	}
}
