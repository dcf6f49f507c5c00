/*
 * Reads an XML file that describes database connections and hands out JDBC connections by JNDI
 * name. execute() parses the file once through MetaDataReader, which yields one DBBeanMetaData per
 * readable connection entry, and stores them in a ConfigurationData keyed by JNDI name. lookup()
 * then opens a connection from that entry, through a DataSource found by JNDI, through
 * java.sql.DriverManager, or through XWDriverManager, depending on the entry's connection type.
 * All lookups use the static aThis, the instance whose execute() last succeeded, so a factory must
 * be constructed and executed before lookup() works, and reset() undoes that for every caller.
 */
package com.torririx.framework.factory;

import com.torririx.framework.patterns.CommandException;
import com.torririx.framework.util.StringPairTokenizer;
import com.torririx.framework.xw.XWDriverManager;
import com.torririx.framework.xw.exception.XWException;

public class ConnectionXWFactory
    implements  com.torririx.framework.patterns.Command
{

    /**
     * The instance whose execute() completed; lookup() reads its configuration and context cache
     * instead of the receiver's, and a non-null value stops newly built factories from becoming
     * executable.
     */
    private static ConnectionXWFactory aThis = null;
    private String aFileName = null;
    /**
     * Set by the constructor only while no factory has executed; it stays true after a parse
     * failure, so execute() can be retried.
     */
    private boolean isReadyToCallExecute = false;
    private boolean isReadyToLookup = false;
    /**
     * InitialContext per JNDI name for pool entries, filled by lookup() so later lookups of the
     * same name reuse the context.
     */
    private java.util.Hashtable aCachedContext = new java.util.Hashtable();
    private ConfigurationData aConfigData = null;
    
    
    /**
     * Class that contains Database name and Databsse connection parameters 
     * for the DB server.
     */
    private class DBBeanMetaData {
        
        private java.util.Hashtable aJndiProperties = null;
        private String aJndiConnName = null;
        private String aDBUser = null;
        private String aDBPassword = null;
		private String aConnectionType = null;

        public DBBeanMetaData() {
            
        }    
        
        public java.util.Hashtable getJndiProperties() {
            return this.aJndiProperties;
        }
        
        public void setJndiProperties(java.util.Hashtable pJndiProperties) {
            this.aJndiProperties = pJndiProperties;
        }
            
        public String getJndiName() {
            return this.aJndiConnName;
        }
        
        public void setJndiName(String pJndiConnName) {
            this.aJndiConnName = pJndiConnName;
        }
        
        /**
         * User and password are left out of the text, which shows only the JNDI name and the
         * property table.
         */
        public String toString() {
            String result = null;
            
            result = new StringBuilder("{")
					.append(this.aJndiConnName == null?"":this.aJndiConnName)
					.append(",")
					.append(this.aJndiProperties == null?"":this.aJndiProperties.toString())
					.append("}").toString();
				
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

    /**
     * Class used to save DBBeanMetaData of all Database for the current DB server and description
     * of the current DBServer.
     * The data are loaded using a DOM parser.
     */
    private class ConfigurationData {
        
        /**
         * Keyed by JNDI name; a second entry with the same name replaces the first.
         */
        private java.util.Hashtable aData = null;
       
        public ConfigurationData() {
            aData = new java.util.Hashtable();
        }
    
        public void addDBBeanMetaData(Object pKey, DBBeanMetaData pValue) {
            this.aData.put(pKey, pValue);
        }
    
        public DBBeanMetaData getDBBeanMetaData(Object pKey) {
            return (DBBeanMetaData)this.aData.get(pKey);
        }
        
        public String toString() {
            return this.aData.toString();
        }
    }

    /**
     * Class used get severals section in a Data section of the configuration file.
     * The current way is to get all section inside a DB server description( like ODBC
     * or JDBC), and then read all DB description inside.
     * The parsing of the file takes place at the creation of the Instance, but the reading
     * of Database is made every call to the read method.
     * To not use this class more times within a cycle and to not call the read() method
     * more times to the same Instance.
     */
    private class  MetaDataReader {
        
        /**
         * Every connection-configuration element under the single descriptor element, in document
         * order; empty when the file has zero or several descriptors.
         */
        private java.util.ArrayList aConfigNode = new java.util.ArrayList();
        /**
         * JNDI properties of the configuration section being read; null means the next read() must
         * move on to the next section, and all beans of one section share this same table.
         */
        private java.util.Hashtable aCurrentProp = null;
        /**
         * Index into aConfigNode of the current section, starting before the first one.
         */
        private int   aConfigIndex = -1;
        /**
         * Position of the last bean read in the current section, counted across all four
         * connection kinds in the order of tagList in read().
         */
        private int   aElementIndex = -1;
  
        private final String cTAG_DBDescriptor = "DB-MetaData-Descriptor";
        private final String cTAG_ConnectionConf = "connection-configuration";
        private final String cTAG_JNDIProp = "jndi-property";
        private final String cTAG_Connection = "connection";
        private final String cTAG_ConnPool = "pool-configuration";
        private final String cTAG_ConnODBC = "odbc-configuration";
        private final String cTAG_ConnJDBC = "jdbc-configuration";
        private final String cTAG_ConnXW = "xw-configuration";
        private final String cTAG_DBJNDIName = "db-jndi-name";
        private final String cTAG_DBUser     = "db-user";
        private final String cTAG_DBPassword = "db-password";

        public MetaDataReader(String pFileName)
            throws org.xml.sax.SAXException,java.io.IOException
        {
            org.w3c.dom.Document document = null;
            org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();
            org.w3c.dom.NodeList nodeList = null;

            // external entities are not resolved
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
 
            parser.parse( pFileName );
            document = parser.getDocument();
        
            // Only an exact single descriptor is accepted; otherwise no sections are collected and
            // read() returns null on its first call.
            nodeList = document.getElementsByTagName(cTAG_DBDescriptor);
            if (nodeList.getLength() == 1) {
                nodeList = ((org.w3c.dom.Element)nodeList.item(0)).getElementsByTagName(cTAG_ConnectionConf);
                for (int i = 0 ; i < nodeList.getLength(); i++ ) 
                    this.aConfigNode.add(nodeList.item(i));
            }
        }
    
        /**
         * Turns each jndi-property text of the current section into a key/value pair split on "=",
         * e.g. "a=b" is stored as key "a" and value "b".
         */
        private void loadProviderProps() {
            org.w3c.dom.NodeList nodeList = null;
            org.w3c.dom.Node nodeValue = null;
            StringPairTokenizer keyValue = null;
            // Set before the range check so that, once all sections are used, aCurrentProp stays
            // non-null and read() stops advancing aConfigIndex and simply returns null.
            this.aCurrentProp = new java.util.Hashtable();
            
            if (this.aConfigIndex < this.aConfigNode.size()) {
                this.aCurrentProp = new java.util.Hashtable();
                nodeList = ((org.w3c.dom.Element)this.aConfigNode.get(this.aConfigIndex)).
                        getElementsByTagName(cTAG_JNDIProp);
                
                for (int i = 0; i< nodeList.getLength(); i++) {
                    nodeValue = nodeList.item(i).getChildNodes().item(0);
                    keyValue = new StringPairTokenizer(nodeValue.getNodeValue(),"=");
                    this.aCurrentProp.put(keyValue.getKey(), keyValue.getValue());
                }
            }
        }
        
        /**
         * Builds the bean from the db-jndi-name, db-user and db-password children; each is taken
         * only when it occurs exactly once, and the bean is kept only if it has a JNDI name.
         */
        private DBBeanMetaData getDBBean(org.w3c.dom.Node pNode) {
            DBBeanMetaData result   = null;
            org.w3c.dom.NodeList nodeList = null;
            
            //Take the db-jndi-name
            nodeList = ((org.w3c.dom.Element)pNode.getChildNodes()).
				getElementsByTagName(cTAG_DBJNDIName);
            if (nodeList != null && nodeList.getLength() == 1) {
                if (result == null)
                    result = new DBBeanMetaData();
                result.setJndiName(nodeList.item(0).getChildNodes().item(0).getNodeValue());
            }

        //Take the db-user
            nodeList = ((org.w3c.dom.Element)pNode.getChildNodes()).
				getElementsByTagName(cTAG_DBUser);
            if (nodeList != null && nodeList.getLength() == 1) {
                if (result == null)
                    result = new DBBeanMetaData();
                result.setDBUser(nodeList.item(0).getChildNodes().item(0).getNodeValue());
            }

        //Take the db-password
            nodeList = ((org.w3c.dom.Element)pNode.getChildNodes()).
				getElementsByTagName(cTAG_DBPassword);
            if (nodeList != null && nodeList.getLength() == 1) {
                if (result == null)
                    result = new DBBeanMetaData();
                // An empty db-password element has no text child, so the lookup of its value fails
                // and the password is stored as the empty string instead.
                try {    
                    result.setDBPassword(nodeList.item(0).getChildNodes().item(0).getNodeValue());
            } catch (NullPointerException ex) {
	            result.setDBPassword("");
	        }
            }
                
            if (result != null 
                && result.getJndiName() != null
            ){
                // The section's property table is attached by reference, not copied.
                result.setJndiProperties(this.aCurrentProp);
            }
            else
                result = null;

            return result;
        } 
        
        /**
         * Returns the next valid bean across all sections, or null when none are left; the caller
         * loops until null, as execute() does.
         */
        public DBBeanMetaData read() {
            org.w3c.dom.NodeList nodeList = null;
            DBBeanMetaData result = null;
            // The order of this array fixes the order in which beans are returned within a
            // section: all ODBC entries, then pool, JDBC and XW entries, regardless of their order
            // in the file.
            String [] tagList = {this.cTAG_ConnODBC,
								 this.cTAG_ConnPool, 
								 this.cTAG_ConnJDBC,
                                 this.cTAG_ConnXW
            					};
            
            // Starting a new section: advance to it and load its JNDI properties before reading
            // its beans.
            if (this.aCurrentProp == null) {
                this.aConfigIndex++;
                loadProviderProps();
            }
            
            if (this.aConfigIndex < this.aConfigNode.size()) {
                nodeList = ((org.w3c.dom.Element)
					this.aConfigNode.get(this.aConfigIndex)).
                        getElementsByTagName(cTAG_Connection);

                // A section with zero or several connection elements is dropped as a whole by
                // clearing aCurrentProp.
                if (nodeList.getLength() == 1) {
                    this.aElementIndex++;
                    // position of the configuration among those of all the kinds
                    int index = this.aElementIndex;
                    org.w3c.dom.Element el = (org.w3c.dom.Element)nodeList.item(0).getChildNodes();
                    for (int i =0; i<tagList.length; i++) {
                        nodeList = el.getElementsByTagName(tagList[i]);

                        // index is reduced by each kind's count, so it falls inside exactly one
                        // kind's range; with 2 ODBC and 1 JDBC entries, aElementIndex 2 skips both
                        // ODBC entries (index 0), the empty pool list and picks JDBC item 0.
                        if (index >= 0 && index < nodeList.getLength()) {
                                result = getDBBean(nodeList.item(index));
                                if (result != null)
                                    result.setConnectionType(tagList[i]);
                        }    
                        // After the loop index equals aElementIndex minus the section's total bean
                        // count.
                        index -= nodeList.getLength();
                    }
                    // index of -1 or more means the last bean of the section was just read (in the
                    // 2+1 example, aElementIndex 2 gives -1), so the section is closed and the
                    // next call moves to the following one.
                    if (index >= -1) {
						this.aCurrentProp = null;
						this.aElementIndex = -1;
					}
                }
                else
                    this.aCurrentProp = null;
                // a connection that can't be read is skipped
                if (result == null)
                    result = read();
            }
        
            return result;
        }
    }

    /**
     * Constructor of the class.
     * When called the name of the file has to be specified to deserialize
     * the serializazed DB description.
     */
    public ConnectionXWFactory(String pFileName) {
        // The file is only remembered here; it is parsed by execute().
        this.aFileName =  pFileName;
        // Once any factory has executed, later instances never become executable, and their
        // execute() does nothing.
        if (ConnectionXWFactory.aThis == null)
            this.isReadyToCallExecute = true;
    }

    /**
     * Command interface implementation
     */
    public synchronized void execute() 
        throws CommandException    
    {
        DBBeanMetaData dbbmd = null;
        MetaDataReader mdr = null;

        // Without the ready flag the call does nothing, so repeated calls after a success do not
        // parse the file again.
        if (this.isReadyToCallExecute) {
            this.aConfigData = new ConfigurationData();
            try {
                mdr = new MetaDataReader(this.aFileName);
                // Each bean is stored under its JNDI name, the key lookup() searches by.
                while ( (dbbmd = mdr.read()) != null) {
                    this.aConfigData.addDBBeanMetaData(dbbmd.getJndiName(),dbbmd);
                }

                // aThis is published only after the whole file has been read, so lookup() never
                // sees a half-filled configuration.
                this.isReadyToLookup = true;
                this.isReadyToCallExecute = false;
                aThis = this;
            }
            catch (org.xml.sax.SAXException e) {
                // Parse and read errors are printed and rethrown with their message only, leaving
                // the flags unchanged.
                e.printStackTrace();
                throw new CommandException ( e.getMessage());
            }
            catch (java.io.IOException e) {
                e.printStackTrace();
                throw new CommandException ( e.getMessage());
            }
        }
    }

    /**
     * Method that get all the JDBC or ODBC connection configured in the class "ConnectionFactoryName"
     * in the file passed to the constructor.
     * When the JNDIName match with one of the pair in File the method try to create a Connection object
     * using the data get from ConfigFile.
     */
    public Object lookup(String pJNDIName) 
        throws java.rmi.RemoteException, javax.naming.NamingException 
    {
        Object connection = null;
        DBBeanMetaData beanMD = null;
        javax.naming.InitialContext initialContext = null;
        javax.sql.DataSource ds = null;
        String cTAG_ConnPoolConf = "pool-configuration";
        String cTAG_ConnODBCConf = "odbc-configuration";
        String cTAG_ConnJDBCConf = "jdbc-configuration";
        String cTAG_ConnXWConf = "xw-configuration";
        
        // No executed factory exists, either because execute() never succeeded or because reset()
        // cleared it.
        if (ConnectionXWFactory.aThis == null)
            throw new javax.naming.NamingException("ConnectionXWFactory not executed");
        if (ConnectionXWFactory.aThis.isReadyToLookup) {
            if ( (beanMD = ConnectionXWFactory.aThis.aConfigData.getDBBeanMetaData(pJNDIName)) == null)
                throw new javax.naming.NamingException("Configuration data not found. JNDIName = " + pJNDIName);

            // Connection types are compared by reference, so these literals must stay the very
            // same strings that MetaDataReader stores with setConnectionType().
            if (beanMD.getConnectionType() == cTAG_ConnPoolConf) {
                try {
                    // The cached context, or a new one built from the section's JNDI properties,
                    // is used to find the DataSource under the same JNDI name.
                    if ( (initialContext = (javax.naming.InitialContext) 
                          ConnectionXWFactory.aThis.aCachedContext.get(pJNDIName)) == null)
                    {
                        initialContext = new javax.naming.InitialContext(beanMD.getJndiProperties());
                    }
                    ds = (javax.sql.DataSource) 
                        initialContext.lookup(pJNDIName);

                    // The context is cached only after its lookup succeeded.
                    ConnectionXWFactory.aThis.aCachedContext.put(pJNDIName, initialContext);

                    // Credentials are passed only when at least one of user or password is
                    // configured; an empty password from an empty db-password element counts as
                    // configured.
                    if (beanMD.getDBUser() == null && beanMD.getDBPassword() == null)
                        connection = ds.getConnection();
                    else
                        connection = ds.getConnection(beanMD.getDBUser(), beanMD.getDBPassword());
                }
                catch (java.sql.SQLException e) {
                    throw new java.rmi.RemoteException(e.getMessage());
                }
                catch (javax.naming.NamingException e) {
                    throw new java.rmi.RemoteException(e.getMessage());
                }
            }
            else if (beanMD.getConnectionType() == cTAG_ConnODBCConf) {
                try {
                    // For ODBC and JDBC entries, the INITIAL_CONTEXT_FACTORY property holds the
                    // driver class to load and PROVIDER_URL holds the database URL handed to
                    // DriverManager.
                    Class.forName((String)beanMD.getJndiProperties().get(javax.naming.Context.INITIAL_CONTEXT_FACTORY));
                    if (beanMD.getDBUser() == null && beanMD.getDBPassword() == null)
                        connection = java.sql.DriverManager.getConnection((String)(beanMD.getJndiProperties().get(javax.naming.Context.PROVIDER_URL)));
                    else
                        connection = java.sql.DriverManager.getConnection((String)(beanMD.getJndiProperties().get(javax.naming.Context.PROVIDER_URL)),
                                                                          beanMD.getDBUser(),
                                                                          beanMD.getDBPassword());
                }
                catch (java.sql.SQLException e) {
                    throw new java.rmi.RemoteException(e.getMessage());
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.RemoteException(e.getMessage());
                }
            }
            else if (beanMD.getConnectionType() == cTAG_ConnJDBCConf) {
                try {
                    Class.forName((String)beanMD.getJndiProperties().get(javax.naming.Context.INITIAL_CONTEXT_FACTORY));
                    if (beanMD.getDBUser() == null && beanMD.getDBPassword() == null)
                        connection = java.sql.DriverManager.getConnection((String)(beanMD.getJndiProperties().get(javax.naming.Context.PROVIDER_URL)));
                    else
                        connection = java.sql.DriverManager.getConnection((String)(beanMD.getJndiProperties().get(javax.naming.Context.PROVIDER_URL)),
                                                                          beanMD.getDBUser(),
                                                                          beanMD.getDBPassword());
                }
                catch (java.sql.SQLException e) {
                    throw new java.rmi.RemoteException(e.getMessage());
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.RemoteException(e.getMessage());
                }
            }
            else if (beanMD.getConnectionType() == cTAG_ConnXWConf) {
                try {
                    // XW entries pass the same two properties to XWDriverManager, which reports
                    // failures through the reflection exceptions caught below, each turned into a
                    // RemoteException.
                    if (beanMD.getDBUser() == null && beanMD.getDBPassword() == null)
                        connection = XWDriverManager.getConnection(
                                (String)(beanMD.getJndiProperties().get(
										javax.naming.Context.INITIAL_CONTEXT_FACTORY)),
								(String)(beanMD.getJndiProperties().get(
										javax.naming.Context.PROVIDER_URL)));
                    else
                        connection = XWDriverManager.getConnection(
                                (String)(beanMD.getJndiProperties().get(
										javax.naming.Context.INITIAL_CONTEXT_FACTORY)),
								(String)(beanMD.getJndiProperties().get(
										javax.naming.Context.PROVIDER_URL)),
								beanMD.getDBUser(),
                                beanMD.getDBPassword()
                        );
                }
                catch (java.lang.ClassNotFoundException e) {
                    throw new java.rmi.RemoteException(e.getMessage());
                }
                catch (java.lang.NoSuchMethodException e) {
                    throw new java.rmi.RemoteException(e.getMessage());
                }
                catch (java.lang.reflect.InvocationTargetException e) {
                    throw new java.rmi.RemoteException(e.getMessage());
                }
                catch (java.lang.InstantiationException e) {
                    throw new java.rmi.RemoteException(e.getMessage());
                }
                catch (java.lang.IllegalAccessException e) {
                    throw new java.rmi.RemoteException(e.getMessage());
                }
                catch (XWException e) {
                    throw new java.rmi.RemoteException(e.getMessage());
                }
            }
        }

        // null when the entry's connection type matches none of the four kinds.
        return connection;
    }
    
    /**
     * Command interface implementation
     */
    public boolean isReadyToCallExecute() {
        return this.isReadyToCallExecute;
    }
    
    /**
     * Command interface implementation
     */
    public void reset() {
        // Clears the shared aThis no matter which instance calls, so every later lookup() fails
        // until a new factory is executed.
        if (ConnectionXWFactory.aThis != null)
            this.isReadyToLookup = false;
        ConnectionXWFactory.aThis = null;

        this.aFileName = null;
        // This instance cannot execute again; a new factory must be built to reload the file.
        this.isReadyToCallExecute = false;
        this.aCachedContext = null;
        this.aConfigData = null;
    }

}
