/*
 * Loads database connection settings from an XML descriptor, given either as a file name or as a
 * byte stream, and hands out connections by JNDI name. execute parses the descriptor through the
 * inner MetaDataReader, stores each entry in a ConfigurationData keyed by its JNDI name, and then
 * registers the instance in the static aThis field. lookup always reads from that registered
 * instance, so an execute must succeed before any lookup. Each entry records one of four
 * connection types, and lookup takes the matching path: a DataSource from a cached InitialContext,
 * DriverManager for the ODBC and JDBC types, or XWDriverManager. reset clears the registration so
 * that a newly constructed factory can execute.
 */
package com.torririx.framework.factory;

import com.torririx.framework.patterns.Command;
import com.torririx.framework.patterns.CommandException;
import com.torririx.framework.util.StringPairTokenizer;
import com.torririx.framework.xw.XWDriverManager;
import com.torririx.framework.xw.exception.XWException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConnectionFactory implements Command {

	// esecuzione statica per lancio connectionfactory
	private static ConnectionFactory aThis = null;
	// (pFileName is not null && pByteArrayInputStream is null) or
	// (pFileName is null && pByteArrayInputStream is not null)
	private String aFileName = null;
	private ByteArrayInputStream aByteArrayInputStream = null;
	// per sincronizzazione
	private boolean isReadyToCallExecute = false;
	/**
	 * Set only by a successful execute; lookup reads this flag on the registered instance, not on
	 * the instance it is called on.
	 */
	private boolean isReadyToLookup = false;
	// cache dei contesti JNDI
	private Hashtable aCachedContext = new Hashtable();
	// conentiene l'xml correttamente parsato
	private ConfigurationData aConfigData = null;

	/**
	 * Costruttore
	 * 
	 * @param pFileName
	 *            : pFileName is not null && pByteArrayInputStream is null
	 */
	public ConnectionFactory(String pFileName) {
		// A factory built while another one is registered in aThis never becomes ready, so its
		// execute does nothing and its lookups go to the registered one.
		aFileName = pFileName;
		if (aThis == null) {
			isReadyToCallExecute = true;
		}
	}

	/**
	 * Costruttore
	 * 
	 * @param pByteArrayInputStream
	 *            : pFileName is null && pByteArrayInputStream is not null
	 */
	public ConnectionFactory(ByteArrayInputStream pByteArrayInputStream) {
		aByteArrayInputStream = pByteArrayInputStream;
		if (aThis == null) {
			isReadyToCallExecute = true;
		}
	}

	/**
	 * Runs at most once per instance: on success the ready flag clears and this instance becomes
	 * the shared aThis. Entries are stored under their JNDI name, so a later entry with the same
	 * name replaces an earlier one. On a parse or read failure the SAX or IO message is rethrown
	 * as CommandException, aThis is left as it was and the instance stays ready, so execute can be
	 * called again.
	 */
	@Override
	public synchronized void execute() throws CommandException {
		// var. di lavoro
		DBBeanMetaData dbbmd = null;
		MetaDataReader mdr = null;
		if (isReadyToCallExecute) {
			aConfigData = new ConfigurationData();
			try {
				// stabilita la fonte di input
				if (aFileName != null) {
					mdr = new MetaDataReader(aFileName);
				} else {
					mdr = new MetaDataReader(aByteArrayInputStream);
				}
				// leggo tutto il leggibile
				while ((dbbmd = mdr.read()) != null) {
					aConfigData.addDBBeanMetaData(dbbmd.getJndiName(), dbbmd);
				}
				// operazione eseguita
				isReadyToLookup = true;
				isReadyToCallExecute = false;
				aThis = this;
			} catch (SAXException e) {
				throw new CommandException(e.getMessage());
			} catch (IOException e) {
				throw new CommandException(e.getMessage());
			}
		}

	}

	@Override
	public boolean isReadyToCallExecute() {
		return isReadyToCallExecute;
	}

	/**
	 * Clears the static registration even when another instance holds it, so after any reset every
	 * lookup fails with NamingException until a new factory executes; this instance also cannot
	 * execute again.
	 */
	@Override
	public void reset() {
		if (aThis != null) {
			isReadyToLookup = false;
		}
		aThis = null;
		aFileName = null;
		isReadyToCallExecute = false;
		aCachedContext = null;
		aConfigData = null;
	}

	/**
	 * Resolves the name against the registered instance's configuration. Throws NamingException
	 * when nothing has executed or the name is unknown. Returns null when the registered instance
	 * is not ready or the stored type matches no branch. Driver and naming failures are rethrown
	 * as RemoteException carrying only the message. User and password are passed whenever at least
	 * one of them is set.
	 */
	public Object lookup(String pJNDIName) throws RemoteException,
			NamingException {
		// classe di lavoro
		Object connection = null;
		DBBeanMetaData beanMD = null;
		InitialContext initialContext = null;
		DataSource ds = null;
		String cTAG_ConnPoolConf = "pool-configuration";
		String cTAG_ConnODBCConf = "odbc-configuration";
		String cTAG_ConnJDBCConf = "jdbc-configuration";
		String cTAG_ConnXWConf = "xw-configuration";

		if (aThis == null) {
			throw new NamingException("ConnectionFactory not executed");
		}
		if (aThis.isReadyToLookup) {
			if ((beanMD = aThis.aConfigData.getDBBeanMetaData(pJNDIName)) == null) {
				throw new NamingException(
						"Configuration data not found. JNDIName = " + pJNDIName);
			} else {
				// The stored type is one of the reader's tag constants; both those and these
				// locals are string literals, so the identity comparison matches equal tags.
				if (beanMD.getConnectionType() == cTAG_ConnPoolConf) {
					try {
						// One InitialContext per JNDI name, built from the entry's jndi-property
						// pairs, is reused across lookups; it is cached only after the DataSource
						// lookup below succeeds.
						if ((initialContext = (InitialContext) aThis.aCachedContext
								.get(pJNDIName)) == null) {
							initialContext = new InitialContext(
									beanMD.getJndiProperties());
						}
						ds = (DataSource) initialContext.lookup(pJNDIName);
						aThis.aCachedContext.put(pJNDIName, initialContext);
						if (beanMD.getDBUser() == null
								&& beanMD.getDBPassword() == null) {
							connection = ds.getConnection();
						} else {
							connection = ds.getConnection(beanMD.getDBUser(),
									beanMD.getDBPassword());
						}
					} catch (SQLException e) {
						throw new RemoteException(e.getMessage());
					} catch (NamingException e) {
						throw new RemoteException(e.getMessage());
					}
				} else if (beanMD.getConnectionType() == cTAG_ConnODBCConf) {
					try {
						// For the ODBC and JDBC types, the java.naming.factory.initial property
						// names the driver class to load and java.naming.provider.url holds the
						// URL given to DriverManager.
						Class
								.forName((String) beanMD.getJndiProperties()
										.get("java.naming.factory.initial"));
						System.out
								.println(beanMD
										.getJndiProperties()
										.get(
												"java.naming.factory.initial"));
						System.out
								.println(beanMD.getJndiProperties().get(
										"java.naming.provider.url"));
						if (beanMD.getDBUser() == null
								&& beanMD.getDBPassword() == null) {
							System.out.println("con pwd");
							connection = DriverManager
									.getConnection((String) beanMD
											.getJndiProperties().get(
													"java.naming.provider.url"));
						} else {
							System.out.println("senza pwd");
							connection = DriverManager
									.getConnection((String) beanMD
											.getJndiProperties().get(
													"java.naming.provider.url"),
											beanMD.getDBUser(), beanMD
													.getDBPassword());
						}
					} catch (SQLException e) {
						throw new RemoteException(e.getMessage());
					} catch (ClassNotFoundException e) {
						throw new RemoteException(e.getMessage());
					}
				} else if (beanMD.getConnectionType() == cTAG_ConnJDBCConf) {
					try {
						Class
								.forName((String) beanMD.getJndiProperties()
										.get("java.naming.factory.initial"));
						if (beanMD.getDBUser() == null
								&& beanMD.getDBPassword() == null) {
							connection = DriverManager
									.getConnection((String) beanMD
											.getJndiProperties().get(
													"java.naming.provider.url"));
						} else {
							connection = DriverManager
									.getConnection((String) beanMD
											.getJndiProperties().get(
													"java.naming.provider.url"),
											beanMD.getDBUser(), beanMD
													.getDBPassword());
						}
					} catch (SQLException e) {
						throw new RemoteException(e.getMessage());
					} catch (ClassNotFoundException e) {
						throw new RemoteException(e.getMessage());
					}
				} else if (beanMD.getConnectionType() == cTAG_ConnXWConf) {
					// XW RXA Connection
					try {
						// creiamo la connessione xworks
						if (beanMD.getDBUser() == null
								&& beanMD.getDBPassword() == null) {
							// XWDriverManager receives the same two properties, the factory class
							// name first and the URL second.
							connection = XWDriverManager.getConnection(
									(String) beanMD.getJndiProperties().get(
											"java.naming.factory.initial"),
									(String) beanMD.getJndiProperties().get(
											"java.naming.provider.url"));
						} else {
							connection = XWDriverManager.getConnection(
									(String) beanMD.getJndiProperties().get(
											"java.naming.factory.initial"),
									(String) beanMD.getJndiProperties().get(
											"java.naming.provider.url"), beanMD
											.getDBUser(), beanMD
											.getDBPassword());
						}
					} catch (ClassNotFoundException e) {
						throw new RemoteException(e.getMessage());
					} catch (NoSuchMethodException e) {
						throw new RemoteException(e.getMessage());
					} catch (InvocationTargetException e) {
						throw new RemoteException(e.getMessage());
					} catch (InstantiationException e) {
						throw new RemoteException(e.getMessage());
					} catch (IllegalAccessException e) {
						throw new RemoteException(e.getMessage());
					} catch (XWException e) {
						throw new RemoteException(e.getMessage());
					}
				}
			}
		}
		return connection;
	}

	// struttura dati contentente tutte le Configurazioni definite nel file xml
	private class ConfigurationData {

		/**
		 * Maps JNDI name to DBBeanMetaData; Hashtable rejects null keys, which never arrive here
		 * because read drops entries without a JNDI name.
		 */
		private Hashtable aData = null;

		public ConfigurationData() {
			aData = new Hashtable();
		}

		public void addDBBeanMetaData(Object pKey, DBBeanMetaData pValue) {
			aData.put(pKey, pValue);
		}

		public DBBeanMetaData getDBBeanMetaData(Object pKey) {
			return (DBBeanMetaData) aData.get(pKey);
		}

		public String toString() {
			return aData.toString();
		}
	}

	// struttura dati contentente i singoli metadata
	private class DBBeanMetaData {

		/**
		 * The properties table is the one built for the enclosing connection-configuration, so
		 * every entry read from the same configuration shares one Hashtable instance.
		 */
		private Hashtable aJndiProperties = null;
		private String aJndiConnName = null;
		private String aDBUser = null;
		private String aDBPassword = null;
		private String aConnectionType = null;

		public DBBeanMetaData() {
			super();
		}

		public Hashtable getJndiProperties() {
			return aJndiProperties;
		}

		public void setJndiProperties(Hashtable pJndiProperties) {
			this.aJndiProperties = pJndiProperties;
		}

		public String getJndiName() {
			return aJndiConnName;
		}

		public void setJndiName(String pJndiConnName) {
			this.aJndiConnName = pJndiConnName;
		}

		public String toString() {
			// Shows only the JNDI name and properties, leaving out user, password and connection
			// type.
			String result = "{";
			result += (aJndiConnName == null) ? "" : aJndiConnName;
			result += ",";
			result += (aJndiProperties == null) ? "" : aJndiProperties
					.toString();
			result += "}";
			return result;
		}

		public String getDBUser() {
			return aDBUser;
		}

		public void setDBUser(String dBUser) {
			aDBUser = dBUser;
		}

		public String getDBPassword() {
			return aDBPassword;
		}

		public void setDBPassword(String dBPassword) {
			aDBPassword = dBPassword;
		}

		public String getConnectionType() {
			return aConnectionType;
		}

		public void setConnectionType(String connectionType) {
			aConnectionType = connectionType;
		}
	}

	// lettore dell' xml
	private class MetaDataReader {

		// tag tieni traccia della struttura del xml
		// indici del mio parser
		// moderapio i nodi connection-configuration ma
		// utilizzo solo prima connection- 0 di ogni connection-configuration
		private ArrayList aConfigNode = new ArrayList();
		// propriet convertite in oggetto
		private Hashtable aCurrentProp = null;
		// indice del nodo connection-configuration
		private int aConfigIndex = -1;
		// indice del nodo db-descriptor."connection-type"
		private int aElementIndex = -1;
		// costanti Tag
		private final String cTAG_DBDescriptor = "DB-MetaData-Descriptor";
		private final String cTAG_ConnectionConf = "connection-configuration";
		private final String cTAG_JNDIProp = "jndi-property";
		private final String cTAG_Connection = "connection";
		private final String cTAG_ConnPool = "pool-configuration";
		private final String cTAG_ConnODBC = "odbc-configuration";
		private final String cTAG_ConnJDBC = "jdbc-configuration";
		private final String cTAG_ConnXW = "xw-configuration";
		private final String cTAG_DBJNDIName = "db-jndi-name";
		private final String cTAG_DBUser = "db-user";
		private final String cTAG_DBPassword = "db-password";

		/**
		 * Parses the whole document up front with external entities and external DTD loading
		 * switched off. Configuration nodes are collected only when the document has exactly one
		 * DB-MetaData-Descriptor element; with none or several, aConfigNode stays empty and the
		 * first read returns null.
		 */
		public MetaDataReader(String pFileName) throws SAXException,
				IOException {
			// organizzazione dei nodi
			Document document = null;
			DOMParser parser = new DOMParser();
			NodeList nodeList = null;

			// niente entità esterne né DTD esterni
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.parse(pFileName);
			document = parser.getDocument();
			nodeList = document.getElementsByTagName(cTAG_DBDescriptor);
			if (nodeList.getLength() == 1) {
				nodeList = ((Element) nodeList.item(0))
						.getElementsByTagName(cTAG_ConnectionConf);
				for (int i = 0; i < nodeList.getLength(); i++) {
					aConfigNode.add(nodeList.item(i));
				}
			}

		}

		/**
		 * Same steps as the file-name constructor, reading from the in-memory stream instead.
		 */
		public MetaDataReader(ByteArrayInputStream pByteArrayInputStream)
				throws SAXException, IOException {
			// organizzazione dei nodi
			Document document = null;
			DOMParser parser = new DOMParser();
			NodeList nodeList = null;

			// niente entità esterne né DTD esterni
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.parse(new InputSource(pByteArrayInputStream));
			document = parser.getDocument();
			nodeList = document.getElementsByTagName(cTAG_DBDescriptor);
			if (nodeList.getLength() == 1) {
				nodeList = ((Element) nodeList.item(0))
						.getElementsByTagName(cTAG_ConnectionConf);
				for (int i = 0; i < nodeList.getLength(); i++) {
					aConfigNode.add(nodeList.item(i));
				}
			}
		}

		// Propriet comuni
		private void loadProviderProps() {
			// Builds aCurrentProp from every jndi-property element under the current
			// configuration, handing each element's first text node to StringPairTokenizer with
			// "=" and storing its key and value; a repeated key keeps the last value. Past the
			// last configuration aCurrentProp is left as an empty table, which stops read from
			// advancing aConfigIndex again, so every further read returns null.
			NodeList nodeList = null;
			Node nodeValue = null;
			StringPairTokenizer keyValue = null;

			aCurrentProp = new Hashtable();
			if (aConfigIndex < aConfigNode.size()) {
				aCurrentProp = new Hashtable();
				// prelevo l'i_esimo nodo
				nodeList = ((Element) aConfigNode.get(aConfigIndex))
						.getElementsByTagName(cTAG_JNDIProp);
				for (int i = 0; i < nodeList.getLength(); i++) {
					// estraggo l'ennesima propriet
					nodeValue = nodeList.item(i).getChildNodes().item(0);
					keyValue = new StringPairTokenizer(nodeValue.getNodeValue(),
							"=");
					aCurrentProp.put(keyValue.getKey(), keyValue.getValue());
				}
			}
		}

		/**
		 * Searches all descendants of the given node for db-jndi-name, db-user and db-password,
		 * setting each field only when exactly one such element exists; zero or several leave it
		 * null. The bean is kept only when a JNDI name was found, and it then gets the current
		 * configuration's properties; otherwise null is returned and read skips the node.
		 */
		private DBBeanMetaData getDBBean(Node pNode) {
			DBBeanMetaData result = null;
			NodeList nodeList = null;

			// estraggo il nome JNDI
			nodeList = ((Element) pNode.getChildNodes())
					.getElementsByTagName(cTAG_DBJNDIName);
			if (nodeList != null) {
				if (nodeList != null && nodeList.getLength() == 1) {
					if (result == null) {
						result = new DBBeanMetaData();
					}
					result.setJndiName(nodeList.item(0).getChildNodes().item(0)
							.getNodeValue());
				}
			}
			// estraggo nome utente
			nodeList = ((Element) pNode.getChildNodes())
					.getElementsByTagName(cTAG_DBUser);
			if (nodeList != null) {
				if (nodeList != null && nodeList.getLength() == 1) {
					if (result == null) {
						result = new DBBeanMetaData();
					}
					result.setDBUser(nodeList.item(0).getChildNodes()
							.item(0).getNodeValue());
				}
			}
			// estraggo password
			nodeList = ((Element) pNode.getChildNodes())
					.getElementsByTagName(cTAG_DBPassword);
			if (nodeList != null) {
				if (nodeList != null && nodeList.getLength() == 1) {
					if (result == null) {
						result = new DBBeanMetaData();
					}
					// An empty password is stored as "" rather than null, so lookup treats the
					// credentials as set and passes them.
					try {
						result.setDBPassword(nodeList.item(0).getChildNodes()
								.item(0).getNodeValue());
					} catch (NullPointerException ex) {
						// si è verificato il caso della password vuota
						// rappresentata con separazione con il tag di chiusra
						result.setDBPassword("");
					}
				}
			}
			// controllo validità
			if (result != null && result.getJndiName() != null) {
				result.setJndiProperties(aCurrentProp);
			} else {
				result = null;
			}
			return result;
		}

		/**
		 * Returns the next bean in document order, or null once all configurations are consumed.
		 * aConfigIndex selects the configuration, and aElementIndex is a running position over its
		 * connection-type lists, taken in the order odbc, pool, jdbc, xw. A null aCurrentProp
		 * means the next call moves on to the next configuration.
		 */
		public DBBeanMetaData read() {
			NodeList nodeList = null;
			DBBeanMetaData result = null;
			String[] tagList = { cTAG_ConnODBC, cTAG_ConnPool, cTAG_ConnJDBC,
					cTAG_ConnXW };

			// carico struttura d'appoggio
			if (aCurrentProp == null) {
				aConfigIndex++;
				loadProviderProps();
			}
			// stabilisco se esiste altro da leggere
			if (aConfigIndex < aConfigNode.size()) {
				// estraggo i nodi di connesione
				nodeList = ((Element) aConfigNode.get(aConfigIndex))
						.getElementsByTagName(cTAG_Connection);
				// A configuration whose connection element is missing or repeated yields nothing;
				// clearing aCurrentProp makes the recursive call below move on to the next
				// configuration.
				if (nodeList.getLength() == 1) {
					aElementIndex++;
					// posizione tra le configurazioni di tutti i tipi
					int index = aElementIndex;
					Element el = (Element) nodeList.item(0).getChildNodes();
					// index is lowered by each list's length, so it falls inside at most one list.
					// With 2 odbc, 1 pool, 0 jdbc and 1 xw entries and aElementIndex 3, it goes: 3
					// is not below 2, so it becomes 1; 1 is not below 1, so 0; the empty jdbc list
					// leaves 0; 0 is below 1, so the xw entry is taken and index ends at -1.
					for (int i = 0; i < tagList.length; i++) {
						nodeList = el.getElementsByTagName(tagList[i]);
						if (index >= 0 && index < nodeList.getLength()) {
							result = getDBBean(nodeList.item(index));
							if (result != null) {
								result.setConnectionType(tagList[i]);
							}
						}
						index -= nodeList.getLength();
					}
					// index ends at -1 right after the last entry was read, and at 0 or more when
					// the position is past every list, as with an empty connection; both mean the
					// configuration is finished, and in the first case the bean just read is still
					// returned.
					if (index >= -1) {
						// ho letto tutti i nodi
						aCurrentProp = null;
						aElementIndex = -1;
					}
				} else {
					aCurrentProp = null;
				}
				// salto le connessioni non leggibili
				if (result == null) {
					// The recursion skips entries that produced no bean, one level per skipped
					// entry, and stops once aConfigIndex passes the last configuration.
					result = read();
				}
			}
			return result;
		}

	}
}
