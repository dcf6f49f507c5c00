/*
 * Reads an XML descriptor of mail sessions once and then builds JavaMail Session and connected
 * Transport objects by JNDI name. execute uses MetaDataReader to turn each mail-session element
 * into a MailSessionBeanMetaData that holds the mail properties of its container-configuration. It
 * stores them keyed by JNDI name and then publishes the instance in the static aThis. lookup and
 * getTransport read only aThis and throw NamingException while it is null; reset clears aThis and
 * lets the same instance execute again.
 */
package com.torririx.framework.factory;

import com.torririx.framework.patterns.Command;
import com.torririx.framework.patterns.CommandException;
import com.torririx.framework.util.StringPairTokenizer;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.naming.NamingException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MailSessionFactory implements Command {

    /**
     * Instance whose configuration lookups use; set by a successful execute and cleared by reset.
     */
    private static MailSessionFactory aThis = null;

    private String aFileName = null;

    private boolean isReadyToCallExecute = false;

    private boolean isReadyToLookup = false;

    /**
     * Sessions by JNDI name; lookup and getTransport build a session only when this table has none
     * for the name.
     */
    private Hashtable aCachedSession = new Hashtable();

    private ConfigurationData aConfigData = null;

    /**
     * One mail session entry: its JNDI name and the mail properties of the container it came from.
     */
    private class MailSessionBeanMetaData {

        private Session aSession = null;
        private Properties aJndiProperties = null;
        private String aSessionJndiName = null;

        public MailSessionBeanMetaData() {}

        public Properties getJndiProperties() {
            return aJndiProperties;
        }

        public void setJndiProperties(Properties pJndiProperties) {
            aJndiProperties = pJndiProperties;
        }

        public String toString() {
            String result = new StringBuilder("{").append(aSessionJndiName == null ? "" : aSessionJndiName).
            append(",").append(aSession == null ? "" : aSession.toString()).append(",").append(
                    aJndiProperties == null ? "" : aJndiProperties.toString()).append("}").toString();
            return result;
        }

        public Session getSession() {
            return aSession;
        }

        public void setSession(Session session) {
            this.aSession = session;
        }

        public String getSessionJndiName() {
            return aSessionJndiName;
        }

        public void setSessionJndiName(String sessionJndiName) {
            this.aSessionJndiName = sessionJndiName;
        }
    }

    /**
     * Loaded entries keyed by session JNDI name; a repeated name replaces the earlier entry.
     */
    private class ConfigurationData {

        private Hashtable aData = null;

        public ConfigurationData() {
            aData = new Hashtable();
        }

        public void addMailSessionBeanMetaData(Object pKey,
                MailSessionBeanMetaData pValue) {
            aData.put(pKey, pValue);
        }

        public MailSessionBeanMetaData getMailSessionBeanMetaData(Object pKey) {
            return (MailSessionBeanMetaData) aData.get(pKey);
        }

        public String toString() {
            return aData.toString();
        }
    }

    /**
     * Walks the descriptor one mail-session per read call and keeps its place in aConfigIndex and
     * aElementIndex.
     */
    private class MetaDataReader {

        private ArrayList aConfigNode = new ArrayList();

        /**
         * Properties of the current container; null means the next read must move on to the next
         * container.
         */
        private Properties aCurrentProp = null;

        private int aConfigIndex = -1;

        private int aElementIndex = -1;


        private final String cTAG_MailDescriptor = "Mail-MetaData-Descriptor";

        private final String cTAG_ContainerConf = "container-configuration";

        private final String cTAG_JNDIProp = "jndi-property";

        private final String cTAG_MailSession = "mail-session";

        private final String cTAG_JNDIName = "jndi-name";

        /**
         * Keeps every container-configuration under a single Mail-MetaData-Descriptor; with none
         * or several descriptor elements the list is empty and read yields nothing.
         */
        public MetaDataReader(String pFileName) throws SAXException, IOException {
            Document document = null;
            DOMParser parser = new DOMParser();
            NodeList nodeList = null;
            
            parser.parse(pFileName);
            document = parser.getDocument();
            
            nodeList = document.getElementsByTagName(cTAG_MailDescriptor);
			if(nodeList.getLength() == 1) {
				nodeList = ((Element) nodeList.item(0)).getElementsByTagName(cTAG_ContainerConf);
				for(int i = 0; i < nodeList.getLength(); i++) {
					aConfigNode.add(nodeList.item(i));
				}
			}
        }

        /**
         * Fills the container's Properties from the text of each jndi-property element, tokenized
         * on '='; these become the properties later passed to Session.getInstance. Past the last
         * container the table stays empty but non-null, which stops read from advancing.
         */
        private void loadProviderProps() {
            NodeList nodeList = null;
            Node nodeValue = null;
            StringPairTokenizer keyValue = null;

            aCurrentProp = new Properties();

            if(aConfigIndex < aConfigNode.size()) {
                aCurrentProp = new Properties();
                nodeList = ((Element) aConfigNode.get(aConfigIndex)).getElementsByTagName(cTAG_JNDIProp);
                for(int i = 0; i < nodeList.getLength(); i++) {
                    nodeValue = nodeList.item(i).getChildNodes().item(0);
                    keyValue = new StringPairTokenizer(nodeValue.getNodeValue(), "=");
                    aCurrentProp.put(keyValue.getKey(), keyValue.getValue());
                }
            }
        }

        /**
         * Returns an entry only if the element has exactly one jndi-name descendant; the entry
         * shares the container's Properties object rather than a copy.
         */
        private MailSessionBeanMetaData getMailSessionBean(Node pNode) {
            MailSessionBeanMetaData result = null;
            NodeList nodeList = null;

            nodeList = ((Element) pNode.getChildNodes()).getElementsByTagName(cTAG_JNDIName);
            if(nodeList != null && nodeList.getLength() == 1) {
                if(result == null) {
                    result = new MailSessionBeanMetaData();
                }
                result.setSessionJndiName(nodeList.item(0).getChildNodes().item(0).getNodeValue());
            }

            if(result != null && result.getSessionJndiName() != null) {
                result.setJndiProperties(aCurrentProp);
            }
            else {
                result = null;
            }

            return result;
        }

        /**
         * Returns the next mail-session in document order, or null when all containers are done.
         * Example: a container with two sessions yields element 0 and then element 1. After that
         * aCurrentProp is cleared and aElementIndex reset, so the following call moves to the next
         * container.
         */
        public MailSessionBeanMetaData read() {
            NodeList nodeList = null;
            MailSessionBeanMetaData result = null;

            if(aCurrentProp == null) {
                aConfigIndex++;
                loadProviderProps();
            }

            if(aConfigIndex < aConfigNode.size()) {
                nodeList = ((Element) aConfigNode.get(aConfigIndex)).getElementsByTagName(cTAG_MailSession);
                if(nodeList.getLength() >= 1) {
                    aElementIndex++;
                    if(aElementIndex < nodeList.getLength()) {
                        result = getMailSessionBean(nodeList.item(aElementIndex));
                        if(aElementIndex + 1 >= nodeList.getLength()) {
                            aCurrentProp = null;
                            aElementIndex = -1;
                        }
                    }
                }
                else {
                    // A container with no mail-session is finished at once.
                    aCurrentProp = null;
                }
                // a mail session that can't be read is skipped
                if(result == null) {
                    // The recursion also steps past empty containers until one yields an entry or
                    // none are left.
                    result = read();
                }
            }
            
            return result;
        }
    }

    /**
     * Unlike MQFactory, every new instance may execute.
     */
    public MailSessionFactory(String pFileName) {
        aFileName = pFileName;
        isReadyToCallExecute = true;
    }

    /**
     * Loads all entries before publishing this instance. A parse or I/O failure becomes a
     * CommandException and leaves aThis and the flags as they were.
     */
    public synchronized void execute() throws CommandException {
        MailSessionBeanMetaData msbmd = null;
        MetaDataReader mdr = null;

        if(isReadyToCallExecute) {
            aConfigData = new ConfigurationData();
            try {
                mdr = new MetaDataReader(aFileName);
                while((msbmd = mdr.read()) != null) {
                    aConfigData.addMailSessionBeanMetaData(msbmd.getSessionJndiName(), msbmd);
                }
                isReadyToLookup = true;
                aThis = this;
                isReadyToCallExecute = false;
            }
            catch(SAXException e) {
                e.printStackTrace();
                throw new CommandException(e.getMessage());
            }
            catch(IOException e) {
                e.printStackTrace();
                throw new CommandException(e.getMessage());
            }
        }
    }

    /**
     * Returns the cached session for the name if there is one; otherwise builds a Session with
     * Session.getInstance from the entry's properties. An unknown name raises NamingException.
     */
    public Session lookup(String pJndiName) 
    throws RemoteException, NamingException {
        Session session = null;
        MailSessionBeanMetaData beanMD = null;

        if(aThis == null) {
            throw new NamingException("MailSessionFactory not executed");
        }
        if(aThis.isReadyToLookup 
        		&& (session = (Session) aThis.aCachedSession.get(pJndiName)) == null) {
            beanMD = aThis.aConfigData.getMailSessionBeanMetaData(pJndiName);
            if(beanMD == null) {
                throw new NamingException(new StringBuilder("Configuration data not found.")
                											.append(pJndiName).toString());
            }
            session = Session.getInstance(beanMD.getJndiProperties());            
        }
        
        return session;
    }
    
    public Transport getTransport(String pJndiName) 
    throws RemoteException, NamingException, MessagingException {
        Session session = null;
        Transport transport = null;
        MailSessionBeanMetaData beanMD = null;

        if(aThis == null) {
            throw new NamingException("MailSessionFactory not executed");
        }
        if(aThis.isReadyToLookup 
        		&& (session = (Session) aThis.aCachedSession.get(pJndiName)) == null) {
            beanMD = aThis.aConfigData.getMailSessionBeanMetaData(pJndiName);
            if(beanMD == null) {
                throw new NamingException(new StringBuilder("Configuration data not found.")
                													.append(pJndiName).toString());
            }
            session = Session.getInstance(beanMD.getJndiProperties());
            transport = session.getTransport();
            // The credentials used depend on mail.smtp.auth. If it is missing, or equals 'false'
            // after trimming and ignoring case, the transport connects with no arguments, using
            // the session properties. Any other value, such as ' TRUE ', connects with
            // mail.smtp.host, mail.user and mail.password.
            if(beanMD.getJndiProperties().getProperty("mail.smtp.auth", "false").
            								trim().equalsIgnoreCase("false")) {
                transport.connect();
                System.out.println("1");
            }
            else {
            	transport.connect(beanMD.getJndiProperties().getProperty(
                    		"mail.smtp.host"), 
                    	beanMD.getJndiProperties().getProperty("mail.user"), 
                    	beanMD.getJndiProperties().getProperty("mail.password"));
            	System.out.println("2");
            }
        }
        
        return transport;
    }
    
    public boolean isReadyToCallExecute() {
        return isReadyToCallExecute;
    }

    /**
     * Locks the instance and then the class, clears the shared aThis and makes this instance
     * executable again with its kept file name. A later execute then reloads the descriptor; until
     * then lookups throw NamingException.
     */
    public synchronized void reset() {
        synchronized(MailSessionFactory.class) {
            isReadyToLookup = false;
            aThis = null;
            isReadyToCallExecute = true;
        }
    }
}
