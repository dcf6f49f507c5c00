/*
 * Tests the descriptor-driven factories for JDBC connections, EJB homes and mail sessions. Each
 * test writes an XML descriptor into a temporary directory, builds the factory from it, calls
 * execute to register the entries, exercises lookup, and calls reset in finally; the home test
 * shows that reset makes later lookups fail until execute runs again. The backends run in process:
 * H2 in-memory databases, a file-based and a memory JNDI context, and a GreenMail SMTP server.
 */
package com.torririx.framework.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

class FactoryTest {

	@TempDir
	Path dir;

	/**
	 * Builds two connection-configuration blocks: the first uses an in-memory H2 database and
	 * declares jdbc/odbc and jdbc/h2, the second a file-based JNDI root holding jdbc/pool.
	 * jdbcUser is placed inside jdbc-configuration, so an empty string covers the no-credentials
	 * case and db-user and db-password tags cover explicit credentials.
	 */
	static String dbDescriptor(String jdbcUser, String poolRoot) {
		return "<DB-MetaData-Descriptor>"
				+ "<connection-configuration>"
				+ "<jndi-property>java.naming.factory.initial=org.h2.Driver</jndi-property>"
				+ "<jndi-property>java.naming.provider.url=jdbc:h2:mem:factory</jndi-property>"
				+ "<connection><odbc-configuration><db-jndi-name>jdbc/odbc</db-jndi-name></odbc-configuration>"
				+ "<jdbc-configuration><db-jndi-name>jdbc/h2</db-jndi-name>" + jdbcUser
				+ "</jdbc-configuration></connection></connection-configuration>"
				+ "<connection-configuration>"
				+ "<jndi-property>java.naming.factory.initial=org.osjava.sj.SimpleContextFactory</jndi-property>"
				+ "<jndi-property>org.osjava.sj.root=" + poolRoot + "</jndi-property>"
				+ "<jndi-property>org.osjava.sj.delimiter=/</jndi-property>"
				+ "<connection><pool-configuration><db-jndi-name>jdbc/pool</db-jndi-name>"
				+ "</pool-configuration></connection></connection-configuration>"
				+ "</DB-MetaData-Descriptor>";
	}

	/**
	 * Runs SELECT 1 and returns its value, closing the connection in finally even when the query
	 * fails, so each lookup is checked to yield a live connection.
	 */
	static int one(Connection connection) throws Exception {
		try (ResultSet rs = connection.createStatement().executeQuery("SELECT 1")) {
			rs.next();
			return rs.getInt(1);
		} finally {
			connection.close();
		}
	}

	@Test
	void connectionFactoryGivesJdbcAndPoolConnections() throws Exception {
		// The file-based context reads jdbc.properties under the root as the jdbc context; with
		// delimiter / these pool/ keys define the DataSource bound as jdbc/pool.
		Files.writeString(dir.resolve("jdbc.properties"), "pool/type=javax.sql.DataSource\n"
				+ "pool/driver=org.h2.Driver\npool/url=jdbc:h2:mem:pool\npool/user=sa\npool/password=\n");
		Files.writeString(dir.resolve("db.xml"), dbDescriptor("", dir.toString()));
		ConnectionFactory fromFile = new ConnectionFactory(dir.resolve("db.xml").toString());
		try {
			fromFile.execute();
			// Connections from both configuration blocks must answer, while an undeclared name
			// must surface as NamingException.
			assertEquals(1, one((Connection) fromFile.lookup("jdbc/h2")));
			assertEquals(1, one((Connection) fromFile.lookup("jdbc/pool")));
			assertThrows(NamingException.class, () -> fromFile.lookup("jdbc/unknown"));
		} finally {
			fromFile.reset();
		}
		// A second pass reads the descriptor from a stream and gives the H2 entry an explicit user
		// and an empty password.
		String withUser = "<db-user>sa</db-user><db-password></db-password>";
		ConnectionFactory fromStream = new ConnectionFactory(
				new ByteArrayInputStream(dbDescriptor(withUser, dir.toString()).getBytes("UTF-8")));
		try {
			fromStream.execute();
			assertEquals(1, one((Connection) fromStream.lookup("jdbc/h2")));
		} finally {
			fromStream.reset();
		}
	}

	@Test
	void connectionXWFactoryGivesJdbcConnection() throws Exception {
		Files.writeString(dir.resolve("db.xml"), dbDescriptor("", dir.toString()));
		ConnectionXWFactory factory = new ConnectionXWFactory(dir.resolve("db.xml").toString());
		try {
			factory.execute();
			assertEquals(1, one((Connection) factory.lookup("jdbc/h2")));
			// This factory is also expected to serve the odbc entry as a working H2 connection.
			assertEquals(1, one((Connection) factory.lookup("jdbc/odbc")));
			assertThrows(NamingException.class, () -> factory.lookup("jdbc/unknown"));
		} finally {
			factory.reset();
		}
	}

	public interface TestHome extends EJBHome {
	}

	public interface OtherHome extends EJBHome {
	}

	/**
	 * One class implements both home interfaces so that two bindings can be told apart by
	 * instance; found records what the helper's narrow received.
	 */
	public static class TestHomeImpl implements TestHome, OtherHome {
		final Object found;

		TestHomeImpl(Object pFound) {
			found = pFound;
		}

		public EJBMetaData getEJBMetaData() {
			return null;
		}

		public HomeHandle getHomeHandle() {
			return null;
		}

		public void remove(Handle handle) {
		}

		public void remove(Object primaryKey) {
		}
	}

	public static class TestHomeHelper {
		/**
		 * Wraps rather than casts, so the returned home's found field is the very object bound in
		 * JNDI.
		 */
		public static TestHome narrow(Object pHome) {
			return new TestHomeImpl(pHome);
		}
	}

	/**
	 * For example bean("session", "ejb/Test", TestHome.class, TestHomeHelper.class) names the JNDI
	 * entry, the home interface, and the helper method as the helper's class name followed by
	 * .narrow.
	 */
	static String bean(String type, String name, Class home, Class helper) {
		return "<" + type + "><jndi-name>" + name + "</jndi-name><home-class>" + home.getName() + "</home-class>"
				+ "<helper-class>" + helper.getName() + ".narrow</helper-class></" + type + ">";
	}

	@Test
	void homeFactoryLooksUpAndNarrowsTheHome() throws Exception {
		Hashtable<String, String> env = new Hashtable<String, String>();
		// A shared memory context lets the factory's own InitialContext, built from the same
		// properties, see the bindings made here.
		env.put("java.naming.factory.initial", "org.osjava.sj.MemoryContextFactory");
		env.put("org.osjava.sj.jndi.shared", "true");
		env.put("org.osjava.sj.delimiter", "/");
		TestHomeImpl test = new TestHomeImpl(null);
		TestHomeImpl other = new TestHomeImpl(null);
		InitialContext context = new InitialContext(env);
		context.createSubcontext("ejb");
		context.rebind("ejb/Test", test);
		context.rebind("ejb/Other", other);
		// The same environment is written out as jndi-property entries, so the descriptor and this
		// test use one context.
		String properties = "";
		for (String key : env.keySet()) {
			properties += "<jndi-property>" + key + "=" + env.get(key) + "</jndi-property>";
		}
		// ejb/Broken names String as its helper and is never bound; the assertions below still
		// expect execute to succeed and TestHome to resolve to the ejb/Test binding.
		Files.writeString(dir.resolve("ejb.xml"), "<EJB-MetaData-Descriptor><container-configuration>"
				+ properties + "<enterprise-beans>" + bean("entity", "ejb/Other", OtherHome.class, TestHomeHelper.class)
				+ bean("session", "ejb/Broken", TestHome.class, String.class)
				+ bean("session", "ejb/Test", TestHome.class, TestHomeHelper.class)
				+ "</enterprise-beans></container-configuration></EJB-MetaData-Descriptor>");
		HomeFactory factory = new HomeFactory(dir.resolve("ejb.xml").toString());
		try {
			factory.execute();
			// Lookups are static and keyed by home interface class, not by JNDI name; a class with
			// no entry gives NamingException.
			EJBHome home = HomeFactory.lookup(TestHome.class);
			assertSame(test, ((TestHomeImpl) home).found);
			assertSame(other, ((TestHomeImpl) HomeFactory.lookup(OtherHome.class)).found);
			assertThrows(NamingException.class, () -> HomeFactory.lookup(String.class));
			factory.reset();
			assertThrows(NamingException.class, () -> HomeFactory.lookup(TestHome.class));
			factory.execute();
			assertSame(test, ((TestHomeImpl) HomeFactory.lookup(TestHome.class)).found);
		} finally {
			factory.reset();
		}
	}

	@Test
	void mailSessionFactoryConnectsTransportAndSends() throws Exception {
		// A dynamic port avoids a fixed SMTP port; the port actually bound is written into the
		// descriptor below.
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.start();
		Files.writeString(dir.resolve("mail.xml"), "<Mail-MetaData-Descriptor><container-configuration>"
				+ "<jndi-property>mail.transport.protocol=smtp</jndi-property>"
				+ "<jndi-property>mail.smtp.host=localhost</jndi-property>"
				+ "<jndi-property>mail.smtp.port=" + greenMail.getSmtp().getPort() + "</jndi-property>"
				+ "<mail-session><jndi-name>mail/Test</jndi-name></mail-session>"
				+ "</container-configuration></Mail-MetaData-Descriptor>");
		MailSessionFactory factory = new MailSessionFactory(dir.resolve("mail.xml").toString());
		try {
			factory.execute();
			Session session = factory.lookup("mail/Test");
			assertEquals("localhost", session.getProperty("mail.smtp.host"));
			// getTransport is expected to return a transport already connected for the named
			// session.
			Transport transport = factory.getTransport("mail/Test");
			assertTrue(transport.isConnected());
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress("from@localhost"));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress("to@localhost"));
			message.setSubject("hello");
			message.setText("body");
			transport.sendMessage(message, message.getAllRecipients());
			transport.close();
			// Delivery is asynchronous, so the test waits up to 5000 ms for one message before
			// reading it.
			assertTrue(greenMail.waitForIncomingEmail(5000, 1));
			assertEquals("hello", greenMail.getReceivedMessages()[0].getSubject());
			assertThrows(NamingException.class, () -> factory.lookup("mail/unknown"));
		} finally {
			greenMail.stop();
			factory.reset();
		}
	}
}
