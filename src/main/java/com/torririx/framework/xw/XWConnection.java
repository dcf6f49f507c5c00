package com.torririx.framework.xw;

import com.torririx.framework.xw.exception.XWException;

import it.highwaytech.broker.Broker;

import java.sql.SQLException;

/**
 * connessione ad un database eXtraWay, url nella forma xw://host:port/db
 */
public class XWConnection extends Broker {

	// numero della connessione
	public int connection = 0;
	private String aDb = null;

	public XWConnection(String pUrl) throws XWException {
		super();
		if (pUrl == null || !pUrl.startsWith("xw://") || pUrl.indexOf("/", 5) < 0) {
			throw new XWException("Malformed eXtraWay url: " + pUrl);
		}
		String hostPort = pUrl.substring(5, pUrl.indexOf("/", 5));
		aDb = pUrl.substring(pUrl.indexOf("/", 5) + 1);
		try {
			// Parsed only to reject a bad port; with no colon, indexOf gives -1, so the whole
			// hostPort is parsed and must itself be a number.
			Integer.parseInt(hostPort.substring(hostPort.indexOf(":") + 1));
			connection = connect(aDb);
		} catch (NumberFormatException e) {
			throw new XWException("Malformed eXtraWay url: " + pUrl);
		} catch (SQLException e) {
			// A failed connect is rethrown keeping only the SQLException's message.
			throw new XWException(e.getMessage());
		}
	}

	public XWConnection(String pUrl, String pUser, String pPassword) throws XWException {
		this(pUrl);
	}

	public String getTheDb() {
		return aDb;
	}
}
