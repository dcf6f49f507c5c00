/*
 * Reads an XML descriptor of JMS queues and topics once, then uses it to open senders, receivers
 * and browsers by JNDI name. execute parses the file through MetaDataReader, whose read calls
 * yield one MQBeanMetaData per queue or topic entry. It stores them in a ConfigurationData keyed
 * by JNDI name and then publishes the instance in the static aThis. The lookup and receive methods
 * read only aThis, so any instance serves requests from the one last executed, and each throws
 * NamingException while aThis is null. InitialContext objects are cached per destination name in
 * aThis.
 */
package com.torririx.framework.factory;

import com.torririx.framework.jms.producer.JMSSender;
import com.torririx.framework.patterns.Command;
import com.torririx.framework.patterns.CommandException;
import com.torririx.framework.util.StringPairTokenizer;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class MQFactory implements Command {

    /**
     * Instance whose configuration every lookup uses; set by a successful execute and cleared by
     * reset.
     */
    private static MQFactory aThis = null;

    private String aFileName = null;

    /**
     * True only for an instance built while aThis was null; execute does nothing unless it is set,
     * and clears it after loading.
     */
    private boolean isReadyToCallExecute = false;

    /**
     * Set by execute once the whole descriptor is loaded; lookups check it on aThis, not on the
     * instance they are called on.
     */
    private boolean isReadyToLookup = false;

    /**
     * Maps a queue or topic JNDI name to the InitialContext built from its container's properties,
     * so each name creates its context only once.
     */
    private Hashtable aCachedContext = new Hashtable();

    private ConfigurationData aConfigData = null;

    // attesa massima per ogni messaggio letto (ms)
    private static final long cRECEIVE_TIMEOUT = 1000;

    /**
     * Settings for one queue or topic: its own JNDI name, the JNDI name of its connection factory,
     * its kind (queue or topic) and the JNDI environment of the container-configuration it came
     * from.
     */
    private class MQBeanMetaData {

        private Hashtable aJndiProperties = null;
        private String aJndiName = null;
        private String aMQFactoryJndiName = null;
        private String aMQType = null;
        


        public MQBeanMetaData() {}


        public Hashtable getJndiProperties() {
            return aJndiProperties;
        }


        public void setJndiProperties(Hashtable pJndiProperties) {
            aJndiProperties = pJndiProperties;
        }

        public String toString() {
            String result = new StringBuilder("{").append(aJndiName == null ? "" : aJndiName).
            							append(",").append(aJndiProperties == null
            							? "" : aJndiProperties.toString()).
            							append("}").toString();
            return result;
        }


		public String getMQType() {
			return aMQType;
		}

		public void setMQType(String pMQType) {
			aMQType = pMQType;
		}
		public String getJndiName() {
			return aJndiName;
		}
		
		public String getMQFactoryJndiName() {
			return aMQFactoryJndiName;
		}
		
		public void setJndiName(String pJndiName) {
			aJndiName = pJndiName;
		}
		
		public void setMQFactoryJndiName(String pMQFactoryJndiName) {
			aMQFactoryJndiName = pMQFactoryJndiName;
		}
    }


    /**
     * Holds the loaded entries keyed by queue or topic JNDI name; adding a second entry with the
     * same name replaces the first.
     */
    private class ConfigurationData {
        private Hashtable aData = null;

        public ConfigurationData() {
            aData = new Hashtable();
        }

        public void addMQBeanMetaData(Object pKey, MQBeanMetaData pValue) {
            aData.put(pKey, pValue);
        }

        public MQBeanMetaData getMQBeanMetaData(Object pKey) {
            return (MQBeanMetaData) aData.get(pKey);
        }
        

        public String toString() {
            return aData.toString();
        }

    }

    /**
     * Walks the parsed descriptor one entry per read call and keeps its position in the index
     * fields below, so one reader serves one pass through the file.
     */
    private class MetaDataReader {

        private ArrayList aConfigNode = new ArrayList();

        /**
         * JNDI environment of the current container-configuration; null means the current
         * container is finished and the next read must move on to the next one.
         */
        private Hashtable aCurrentProp = null;

        /**
         * Index into aConfigNode of the container being read; starts at -1 so the first read moves
         * it to 0.
         */
        private int aConfigIndex = -1;

        /**
         * Index of the current mq-object within the container; -1 before the first one.
         */
        private int aElementIndex = -1;

        /**
         * Position of the last returned entry within the current mq-object, counting its queues
         * first and then its topics; -1 means the next read starts a new mq-object.
         */
        private int aEntryIndex = -1;


        private final String cTAG_MQDescriptor = "MQ-MetaData-Descriptor";

        private final String cTAG_ContainerConf = "container-configuration";
        
        private final String cTAG_JNDIProp = "jndi-property";

        private final String cTAG_MQ_Objects = "mq-object";
        
        private final String cTAG_queue = "queue";

        private final String cTAG_topic = "topic";
        
        
        private final String cTAG_MQFactoryJNDIName = "mq-connection-factory-jndi-name";


        private final String cTAG_Topic_Queue_JNDIName = "jndi-name";

        
        /**
         * Parses the file and keeps every container-configuration under the descriptor element; if
         * that element is missing or appears more than once, the list stays empty and the first
         * read returns null.
         */
        public MetaDataReader(String pFileName)
            throws SAXException, IOException {
            Document document = null;
            DOMParser parser = new DOMParser();
            NodeList nodeList = null;

            parser.parse(pFileName);
            document = parser.getDocument();
         
            nodeList = document.getElementsByTagName(cTAG_MQDescriptor);
			if(nodeList.getLength() == 1) {
				nodeList = ((Element) nodeList.item(0)).getElementsByTagName(cTAG_ContainerConf);
				for(int i = 0; i < nodeList.getLength(); i++) {
					aConfigNode.add(nodeList.item(i));
				}
			}
        }

        /**
         * Builds the JNDI environment for the container at aConfigIndex from the text of each
         * jndi-property element, tokenized on '=' into key and value. A fresh table is made per
         * container, so entries of one container share a table but different containers do not.
         * Past the last container the table stays empty but non-null, which stops read from
         * advancing further.
         */
        private void loadProviderProps() {
            NodeList nodeList = null;
            Node nodeValue = null;
            StringPairTokenizer keyValue = null;

            aCurrentProp = new Hashtable();

            if(aConfigIndex < aConfigNode.size()) {
                aCurrentProp = new Hashtable();
                nodeList = ((Element)aConfigNode.get(aConfigIndex)).
                			getElementsByTagName(cTAG_JNDIProp);
                for(int i = 0; i < nodeList.getLength(); i++) {                    
                    nodeValue = nodeList.item(i).getChildNodes().item(0);
                    keyValue = new StringPairTokenizer(
                            nodeValue.getNodeValue(), "=");
                    aCurrentProp.put(keyValue.getKey(), keyValue.getValue());
                }
            }
        }

        /**
         * Builds the entry for one queue or topic element from its mq-connection-factory-jndi-name
         * and jndi-name descendants, each used only when it occurs exactly once. Without a
         * jndi-name the entry is dropped and null is returned, so a connection factory name alone
         * is not enough.
         */
        private MQBeanMetaData getMQBean(Node pNode) {
            MQBeanMetaData result = null;
            NodeList nodeList = null;
            

            nodeList = ((Element) pNode.getChildNodes()).
            					getElementsByTagName(cTAG_MQFactoryJNDIName);
            if(nodeList != null && nodeList.getLength() == 1) {
                if(result == null) {
                    result = new MQBeanMetaData();
                }                         
                result.setMQFactoryJndiName(
                        nodeList.item(0).getChildNodes().item(0).getNodeValue());                
            }

            nodeList = ((Element) pNode.getChildNodes()).
            					getElementsByTagName(cTAG_Topic_Queue_JNDIName);
            if(nodeList != null && nodeList.getLength() == 1) {
                if(result == null) {
                    result = new MQBeanMetaData();
                }                    
                System.out.println("JNDI NAME IN GETMQBEAN = " + 
                		nodeList.item(0).getChildNodes().item(0).getNodeValue());
                result.setJndiName(
                        nodeList.item(0).getChildNodes().item(0).getNodeValue());
            }
            // The entry gets the container's table itself, not a copy.
            if(result != null && result.getJndiName() != null) {
                result.setJndiProperties(aCurrentProp);
            }
            else {
                result = null;
            }
            
            return result;
        }
        
        /**
         * Returns the next queue or topic entry in document order, or null once every container is
         * done. It moves to the next container when aCurrentProp is null and to the next mq-object
         * when aEntryIndex is -1. Otherwise it moves to the next entry within the current
         * mq-object.
         */
        public MQBeanMetaData read() {            
            NodeList nodeList = null;
            NodeList tagNodeList = null;
            MQBeanMetaData result = null;
            String[] tagList = new String[] {cTAG_queue, cTAG_topic};

            if(aCurrentProp == null) {
                aConfigIndex++;
                loadProviderProps();
            }              
            
            if(aConfigIndex < aConfigNode.size()) {
            	System.out.println("STO PER PRENDERE TUTTI GLI MQ OBJECTS");
                nodeList = ((Element)aConfigNode.get(aConfigIndex))
                					.getElementsByTagName(cTAG_MQ_Objects);
                System.out.println("nodeList.getLength() = " + 
                		nodeList.getLength());
                
                if(nodeList.getLength() > 0) {
                	// the next mq-object once the current one is read through
                	if(aEntryIndex == -1) {
                		aElementIndex++;
                	}
		System.out.println("aElementIndex cTAG_MQ_Objects = " + 
			aElementIndex);
		
			Element el = (Element) nodeList.item(aElementIndex).getChildNodes();
			// position of the entry among the queues, then the topics of the mq-object
			int index = ++aEntryIndex;

			// One counter covers the queues and then the topics by being lowered by each tag's
			// count. Example: for an mq-object with 2 queues and 1 topic and index 2, the queue
			// test fails since 2 is not below 2, index becomes 0, the topic test takes topic 0,
			// and index ends at -1.
			for(int i = 0; i < tagList.length; i++) {
				tagNodeList = el.getElementsByTagName(tagList[i]);
				                    
				if(index >= 0 && index < tagNodeList.getLength()) {
					result = getMQBean(tagNodeList.item(index));
					if(result != null) {
						result.setMQType(tagList[i]);
					}
				}
				index -= tagNodeList.getLength();
		                
			}
			// index ends at aEntryIndex minus the number of queues and topics, so -1 or more means
			// the entry just taken was the mq-object's last (-1 in the example) or the mq-object
			// has none; the next call then starts the next mq-object.
			if(index >= -1) {
				aEntryIndex = -1;
			}
			// After the last entry of the last mq-object the container is finished; clearing
			// aCurrentProp makes the next read load the next container.
			if(aEntryIndex == -1 && aElementIndex + 1 >= nodeList.getLength()) {
				aCurrentProp = null;
				aElementIndex = -1;
			}
                }
                else {
                	// A container without mq-object elements is finished at once.
                	aCurrentProp = null;
                }
                // an entry that can't be read is skipped
                if(result == null) {
                	// The recursion also steps past finished containers and empty mq-objects, one
                	// stack frame per skipped item, until an entry is found or no container is
                	// left.
                	result = read();
                }
            }
            
            return result;
        }
    }


    /**
     * Only an instance created while aThis is null can later execute; one created after a
     * successful execute keeps isReadyToCallExecute false, so its execute does nothing.
     */
    public MQFactory(String pFileName) {

        aFileName = pFileName;

        if(aThis == null) {
            isReadyToCallExecute = true;
        }
    }

    /**
     * Loads the whole descriptor before publishing this instance. A parse or I/O failure becomes a
     * CommandException and leaves aThis and the ready flags as they were.
     */
    public synchronized void execute() throws CommandException {
        MQBeanMetaData mqbmd = null;
        MetaDataReader mdr = null;

        if(isReadyToCallExecute) {
            aConfigData = new ConfigurationData();
            try {
                mdr = new MetaDataReader(aFileName);
                while((mqbmd = mdr.read()) != null) {
                    // A later entry with the same JNDI name replaces an earlier one.
                    aConfigData.addMQBeanMetaData(mqbmd.getJndiName(), mqbmd);
                }
                isReadyToLookup = true;
                isReadyToCallExecute = false;
                aThis = this;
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
     * Opens a connection and session for the named destination and returns a JMSSender wired to
     * it: a queue sender for type queue, a topic publisher for type topic. The connection is
     * handed to the sender and is neither started nor closed here. An unknown name raises
     * NamingException, and a JMS failure is rethrown as RemoteException carrying only its message.
     */
    public JMSSender lookupSenderPublisher(String pJNDIName)
        throws RemoteException, NamingException {
        JMSSender sender = null;
        MQBeanMetaData beanMD = null;
        InitialContext initialContext = null;

        if(aThis == null) {
            throw new NamingException("MQFactory not executed");
        }
        if(aThis.isReadyToLookup) {
            beanMD = getMQBeanMetaData(pJNDIName);
            initialContext = getInitialContext(pJNDIName, beanMD);
            try {
                sender = new JMSSender();
                if(beanMD.getMQType().equals("queue")) {
                    QueueConnection queueConnection = ((QueueConnectionFactory) initialContext.
                    		lookup(beanMD.getMQFactoryJndiName())).createQueueConnection();
                    // Non-transacted, with automatic acknowledgement of messages.
                    QueueSession queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                    sender.setConnection(queueConnection);
                    sender.setQueueSession(queueSession);
                    sender.setQueueSender(queueSession.createSender(
                            (Queue) initialContext.lookup(beanMD.getJndiName())));
                }
                else if(beanMD.getMQType().equals("topic")) {
                    TopicConnection topicConnection = ((TopicConnectionFactory) initialContext.
                    		lookup(beanMD.getMQFactoryJndiName())).createTopicConnection();
                    TopicSession topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
                    sender.setConnection(topicConnection);
                    sender.setTopicSession(topicSession);
                    sender.setTopicPublisher(topicSession.createPublisher(
                            (Topic) initialContext.lookup(beanMD.getJndiName())));
                }
            }
            catch(JMSException e) {
                throw new RemoteException(e.getMessage());
            }
        }
        return sender;
    }

    /**
     * Collects every message the named queue or topic delivers until one timeout wait passes with
     * none; see receiveMSG.
     */
    public Vector receive(String pJNDIName)
        throws RemoteException, NamingException {        
        return (Vector) receive(pJNDIName, true);
    }

    
    /**
     * Returns the first message that arrives within one timeout wait, or null if none does.
     */
    public Object receiveOne(String pJNDIName)
        throws RemoteException, NamingException {        
        return receive(pJNDIName, false);
    }

    /**
     * Opens a connection for the named destination, starts it so the consumer can receive, reads
     * one or all messages and closes the connection. For a topic the subscriber is created here
     * and is non-durable, so it only gets messages published after it subscribes.
     */
    private Object receive(String pJNDIName, boolean pAll)
        throws RemoteException, NamingException {
        Object result = null;
        MQBeanMetaData beanMD = null;
        InitialContext initialContext = null;

        if(aThis == null) {
            throw new NamingException("MQFactory not executed");
        }
        if(aThis.isReadyToLookup) {
            beanMD = getMQBeanMetaData(pJNDIName);
            initialContext = getInitialContext(pJNDIName, beanMD);
            try {
                if(beanMD.getMQType().equals("queue")) {
                    QueueConnection queueConnection = ((QueueConnectionFactory) initialContext.
                    		lookup(beanMD.getMQFactoryJndiName())).createQueueConnection();
                    QueueSession queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                    QueueReceiver queueReceiver = queueSession.createReceiver(
                            (Queue) initialContext.lookup(beanMD.getJndiName()));
                    // Until the connection is started no messages are delivered, and every receive
                    // would time out.
                    queueConnection.start();
                    result = pAll ? receiveMSG(queueReceiver) : receiveOneMSG(queueReceiver);
                    queueConnection.close();
                }
                else if(beanMD.getMQType().equals("topic")) {
                    TopicConnection topicConnection = ((TopicConnectionFactory) initialContext.
                    		lookup(beanMD.getMQFactoryJndiName())).createTopicConnection();
                    TopicSession topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
                    TopicSubscriber topicSubscriber = topicSession.createSubscriber(
                            (Topic) initialContext.lookup(beanMD.getJndiName()));
                    topicConnection.start();
                    result = pAll ? receiveMSG(topicSubscriber) : receiveOneMSG(topicSubscriber);
                    topicConnection.close();
                }
            }
            catch(JMSException e) {
                throw new RemoteException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Lists the messages currently on the named destination without removing them; the destination
     * is always treated as a queue, whatever its configured type.
     */
    public Vector receiveFormBrowser(String pJNDIName)
        throws RemoteException, NamingException {        
        Vector result = null;
        MQBeanMetaData beanMD = null;
        InitialContext initialContext = null;

        if(aThis == null) {
            throw new NamingException("MQFactory not executed");
        }
        if(aThis.isReadyToLookup) {
            beanMD = getMQBeanMetaData(pJNDIName);
            initialContext = getInitialContext(pJNDIName, beanMD);
            try {
                QueueConnection queueConnection = ((QueueConnectionFactory) initialContext.
                		lookup(beanMD.getMQFactoryJndiName())).createQueueConnection();
                QueueSession queueSession = queueConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
                QueueBrowser queueBrowser = queueSession.createBrowser(
                        (Queue) initialContext.lookup(beanMD.getJndiName()));
                queueConnection.start();
                result = receiveMSGFromBrowser(queueBrowser);
                queueConnection.close();
            }
            catch(JMSException e) {
                throw new RemoteException(e.getMessage());
            }
        }
        return result;
    }

    
    
    /**
     * Each receive waits up to cRECEIVE_TIMEOUT, so the loop ends only after a full wait with no
     * message. Example: three queued messages give a Vector of three after one final empty wait of
     * up to 1000 ms.
     */
    private Vector receiveMSG(MessageConsumer messageContainer) throws JMSException {
        Vector result = new Vector();
        Message message = null;
        while((message = messageContainer.receive(cRECEIVE_TIMEOUT)) != null) {
            result.addElement(message);
        }
        return result;
    }

    private Object receiveOneMSG(MessageConsumer messageContainer) throws JMSException {
        return messageContainer.receive(cRECEIVE_TIMEOUT);
    }
    
    
    /**
     * Copies the browser's enumeration into a Vector in the order it yields the messages.
     */
    private Vector receiveMSGFromBrowser(QueueBrowser queueBrowser) throws JMSException {
        Vector result = new Vector();
        Enumeration messages = queueBrowser.getEnumeration();
        while(messages.hasMoreElements()) {
            result.addElement(messages.nextElement());
        }
        return result;
    }

    /**
     * Looks the name up in aThis's configuration, not this instance's, and turns a miss into
     * NamingException.
     */
    private MQBeanMetaData getMQBeanMetaData(String pJNDIName) throws NamingException {
        MQBeanMetaData beanMD = aThis.aConfigData.getMQBeanMetaData(pJNDIName);
        if(beanMD == null) {
            throw new NamingException("Configuration data not found. JNDIName = " + pJNDIName);
        }
        return beanMD;
    }

    /**
     * Returns the cached context for the name, or builds one from the entry's JNDI properties and
     * caches it in aThis. The cache is keyed by destination name, so two destinations with
     * identical properties get separate contexts.
     */
    private InitialContext getInitialContext(String pJNDIName, MQBeanMetaData pBeanMD)
        throws NamingException {
        InitialContext initialContext = (InitialContext) aThis.aCachedContext.get(pJNDIName);
        if(initialContext == null) {
            initialContext = new InitialContext(pBeanMD.getJndiProperties());
            aThis.aCachedContext.put(pJNDIName, initialContext);
        }
        return initialContext;
    }
    
    
    public boolean isReadyToCallExecute() {
        return isReadyToCallExecute;
    }

    /**
     * Clears the shared aThis, so every lookup throws NamingException until another factory
     * executes. This instance also drops its file name and tables, and it cannot execute again
     * because isReadyToCallExecute is left false.
     */
    public void reset() {
        if(aThis != null) {            
            isReadyToLookup = false;
        }
        aThis = null;
        aFileName = null;
        isReadyToCallExecute = false;
        aCachedContext = null;
        aConfigData = null;
    }   
}
