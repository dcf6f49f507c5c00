/*
 * Stand-in for the eXtraWay client's it.highwaytech.broker.Broker (eXtraWay, an XML database
 * server, can't be had here). There is no server: a database is a folder of XML documents on this
 * machine, and document n (from 1) is the n-th *.xml file of the folder in name order.
 */
package it.highwaytech.broker;

import it.highwaytech.db.QueryResult;
import it.highwaytech.db.Title;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Broker {

	private static int aConnections = 0;

	// opens a connection on the database and gives its number
	protected synchronized int connect(String pDb) throws SQLException {
		if (!new File(pDb).isDirectory()) {
			throw new SQLException("Database not found: " + pDb);
		}
		return ++aConnections;
	}

	// the documents whose text holds the query, ignoring case
	public QueryResult find(int pConnection, String pDb, String pQuery) throws SQLException {
		File[] docs = documents(pDb);
		Vector<Integer> hits = new Vector<Integer>();
		for (int i = 0; i < docs.length; i++) {
			if (parse(docs[i]).getDocumentElement().getTextContent().toLowerCase()
					.contains(pQuery.toLowerCase())) {
				hits.add(Integer.valueOf(i + 1));
			}
		}
		int[] result = new int[hits.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = hits.get(i).intValue();
		}
		return new QueryResult(result);
	}

	// the number of the document of hit pPos (0-based)
	public int getNumDoc(int pConnection, String pDb, QueryResult pQr, int pPos) throws SQLException {
		if (pPos < 0 || pPos >= pQr.elements) {
			throw new SQLException("No hit at position " + pPos);
		}
		return pQr.getDoc(pPos);
	}

	// the text of the first title element of the document of hit pPos, "" without one
	public Title getTitle(int pConnection, String pDb, QueryResult pQr, int pPos) throws SQLException {
		NodeList titles = parse(documents(pDb)[getNumDoc(pConnection, pDb, pQr, pPos) - 1])
				.getElementsByTagName("title");
		return new Title(titles.getLength() == 0 ? "" : titles.item(0).getTextContent().trim());
	}

	private File[] documents(String pDb) throws SQLException {
		File[] docs = new File(pDb).listFiles((dir, name) -> name.endsWith(".xml"));
		if (docs == null) {
			throw new SQLException("Database not found: " + pDb);
		}
		Arrays.sort(docs);
		return docs;
	}

	private Document parse(File pDoc) throws SQLException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return factory.newDocumentBuilder().parse(pDoc);
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		}
	}
}
