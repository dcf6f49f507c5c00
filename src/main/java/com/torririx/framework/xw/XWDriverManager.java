/*
 * Opens eXtraWay connections by loading a driver class by name and calling its public constructor
 * through reflection, with either a url alone or a url, user and password.
 */
package com.torririx.framework.xw;

import com.torririx.framework.xw.exception.XWException;

import java.lang.reflect.InvocationTargetException;

/**
 * apre le connessioni eXtraWay con la classe driver indicata nella configurazione
 */
public class XWDriverManager {

	public static XWConnection getConnection(String pDriver, String pUrl)
			throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
			InstantiationException, IllegalAccessException, XWException {
		return newConnection(pDriver, new Class[] { String.class }, new Object[] { pUrl });
	}

	public static XWConnection getConnection(String pDriver, String pUrl, String pUser, String pPassword)
			throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
			InstantiationException, IllegalAccessException, XWException {
		return newConnection(pDriver, new Class[] { String.class, String.class, String.class },
				new Object[] { pUrl, pUser, pPassword });
	}

	private static XWConnection newConnection(String pDriver, Class[] pTypes, Object[] pArgs)
			throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
			InstantiationException, IllegalAccessException, XWException {
		try {
			// The driver class needs a public constructor with exactly these parameter types and
			// must be an XWConnection or a subclass, or the cast throws ClassCastException.
			return (XWConnection) Class.forName(pDriver).getConstructor(pTypes).newInstance(pArgs);
		} catch (InvocationTargetException e) {
			// Reflection wraps every constructor exception; an XWException, such as a malformed
			// url, is unwrapped so callers see it directly, while other causes stay wrapped.
			if (e.getCause() instanceof XWException) {
				throw (XWException) e.getCause();
			}
			throw e;
		}
	}
}
