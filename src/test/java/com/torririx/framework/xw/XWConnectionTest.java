/*
 * Tests reading query hits through an XWConnection obtained from a ConnectionFactory whose JNDI
 * settings point at a folder of XML documents, and that a missing folder makes the lookup fail.
 */
package com.torririx.framework.xw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torririx.framework.factory.ConnectionFactory;
import com.torririx.framework.paging.QRPage;

import it.highwaytech.db.QueryResult;

class XWConnectionTest {

	@TempDir
	Path dir;

	/**
	 * Builds a descriptor that makes XWConnection the initial JNDI context factory, with the
	 * folder in the provider URL, under the name xw/archive, then executes it.
	 */
	static ConnectionFactory factory(Path db) throws Exception {
		ConnectionFactory factory = new ConnectionFactory(new ByteArrayInputStream(("<DB-MetaData-Descriptor>"
				+ "<connection-configuration>"
				+ "<jndi-property>java.naming.factory.initial=" + XWConnection.class.getName() + "</jndi-property>"
				+ "<jndi-property>java.naming.provider.url=xw://localhost:4859/" + db + "</jndi-property>"
				+ "<connection><xw-configuration><db-jndi-name>xw/archive</db-jndi-name>"
				+ "</xw-configuration></connection></connection-configuration>"
				+ "</DB-MetaData-Descriptor>").getBytes("UTF-8")));
		factory.execute();
		return factory;
	}

	@Test
	void qrPageLoadsTitlesOfQueryHits() throws Exception {
		Files.writeString(dir.resolve("1.xml"), "<doc><title>Rome</title><text>ancient Empire</text></doc>");
		Files.writeString(dir.resolve("2.xml"), "<doc><title>Paris</title><text>modern city</text></doc>");
		Files.writeString(dir.resolve("3.xml"), "<doc><text>the empire</text></doc>");
		ConnectionFactory factory = factory(dir);
		try {
			XWConnection xwc = (XWConnection) factory.lookup("xw/archive");
			QueryResult qr = xwc.find(xwc.connection, xwc.getTheDb(), "EMPIRE");
			// Broker.find lowercases both the text and the query, so EMPIRE hits documents 1 and 3
			// but not 2.
			assertEquals(2, qr.elements);
			QRPage page = new QRPage();
			page.addElement(Integer.valueOf(0));
			page.addElement(Integer.valueOf(1));
			Vector elements = page.loadElements(qr, xwc);
			// Each element is the document number, the U+FFFD separator and the title; document 3
			// has no title, so nothing follows it.
			assertEquals("1\ufffdRome", elements.get(0));
			assertEquals("3\ufffd", elements.get(1));
		} finally {
			factory.reset();
		}
		// Broker.connect rejects a path that is not a folder with Database not found, which
		// reaches the test as a RemoteException.
		ConnectionFactory missing = factory(dir.resolve("missing"));
		try {
			RemoteException refused = assertThrows(RemoteException.class, () -> missing.lookup("xw/archive"));
			assertTrue(refused.getMessage().startsWith("Database not found"), refused.getMessage());
		} finally {
			missing.reset();
		}
	}
}
