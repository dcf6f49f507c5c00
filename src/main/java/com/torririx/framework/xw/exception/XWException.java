/*
 * Checked exception carrying a message for eXtraWay url and connection failures.
 */
package com.torririx.framework.xw.exception;

public class XWException extends Exception {

	private static final long serialVersionUID = 1L;

	public XWException(String s) {
		super(s);
	}

}
