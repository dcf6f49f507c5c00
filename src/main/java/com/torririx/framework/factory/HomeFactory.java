package com.torririx.framework.factory;

import com.torririx.framework.patterns.CommandException;
import com.torririx.framework.util.StringPairTokenizer;

import javax.ejb.EJBHome;

/**
 * HomeFactory is a Command implementation that can be used to store EJBs home object.
 * HomeFactory  is a repository of Home interfaces.
 * It is usefull to cache the different factories with specific JNDI environment.
 *
 * The structure of the files is the followings:
 *
 * EJB-MetaData-Descriptor
 *      container-configuration
 *              jndi-property
 *              enterprise-beans
 *                      [zero or more] entity
 *                              jndi-name
 *                              home-class
 *                              helper-class
 *                      [zero or more] session
 *                              jndi-name
 *                              home-class
 *                              helper-class
 */
public class HomeFactory
	implements  com.torririx.framework.patterns.Command
{

    /**
     * Set by a successful execute and cleared by reset. The static lookup reads only this
     * instance's data.
     */
    private static HomeFactory aThis = null;
    private String aFileName = null;
    private boolean isReadyToCallExecute = false;
    private boolean isReadyToLookup = false;
    /**
     * One InitialContext per JNDI home name, stored after a successful lookup and narrow.
     */
    private java.util.Hashtable aCachedHomes = new java.util.Hashtable();
    private ConfigurationData aConfigData = null;
    
    /**
     * Class that contains information on an EnterpriseBean, like Home class
     * jndi JNDI Name,  jndi properties used to get the home class and the class specific
     * narrow method associated.
     */
    private class EnterpriseBeanMetaData {
        
        /**
         * Method that turns the object found in JNDI into the home. lookup invokes it without a
         * target.
         */
        private java.lang.reflect.Method  aNarrowMethod = null;
        private java.util.Hashtable aJndiProperties = null;
        private String aJndiHomeName = null;
        private Class  aHomeClass = null;

        public EnterpriseBeanMetaData() {
            
        }

        public Class getHomeClass() {
            return this.aHomeClass;
        }
        
        public void setHomeClass(Class pHomeClass) {
            this.aHomeClass = pHomeClass;
        }
        
        public java.lang.reflect.Method getNarrowMethod() {
            return this.aNarrowMethod;
        }
    
        public void setNarrowMethod(java.lang.reflect.Method pNarrowMethod) {
            this.aNarrowMethod = pNarrowMethod;
        }

        public java.util.Hashtable getJndiProperties() {
            return this.aJndiProperties;
        }
        
        public void setJndiProperties(java.util.Hashtable pJndiProperties) {
            this.aJndiProperties = pJndiProperties;
        }
            
        public String getJndiHomeName() {
            return this.aJndiHomeName;
        }
        
        public void setJndiHomeName(String pJndiHomeName) {
            this.aJndiHomeName = pJndiHomeName;
        }
        
        public String toString() {
            String result = null;
            
            result = new StringBuilder("{")
					.append(this.aJndiHomeName == null?"":this.aJndiHomeName)
					.append(",")
					.append(this.aHomeClass == null?"":this.aHomeClass.getName())
					.append(",")
					.append(this.aNarrowMethod == null?"":this.aNarrowMethod.getName())
					.append(",")
					.append(this.aJndiProperties == null?"":this.aJndiProperties.toString())
					.append("}")
					.toString();
				
            return result;    
        }

    }

    /**
     * Class used to save EnterpriseBeani of the current entrprise and description
     * of the current enterprise.
     * The data are loaded using a DOM parser.
     */
    private class ConfigurationData {
        
        private java.util.Hashtable aData = null;
       
        public ConfigurationData() {
            aData = new java.util.Hashtable();
        }
    
        public void addEnterpriseBeanMetaData(Object pKey, EnterpriseBeanMetaData pValue) {
            this.aData.put(pKey, pValue);
        }
    
        public EnterpriseBeanMetaData getEnterpriseBeanMetaData(Object pKey) {
            return (EnterpriseBeanMetaData)this.aData.get(pKey);
        }
        
        public String toString() {
            return this.aData.toString();
        }
    }

    /**
     * Class used get severals section in a Data section of the configuration file.
     * The current way is to get all section inside a zero or more enterprise java beans
     * description( like Entity, Session, ...) and then read all Bean description inside.
     * The parsing of the file takes place at the creation of the Instance, but the reading
     * of Beans is made every call to the read method.
     * To not use this class more times within a cycle and to not call the read() method
     * more times to the same Instance.
     */
    private class  MetaDataReader {
        
        /**
         * Container configurations in document order. read() walks them with aConfigIndex, and
         * walks their beans with aElementIndex.
         */
        private java.util.ArrayList aConfigNode = new java.util.ArrayList();
        /**
         * Null means the next read() moves to the next configuration. All beans of one
         * configuration share the same table.
         */
        private java.util.Hashtable aCurrentProp = null;
        private int   aConfigIndex = -1;
        private int   aElementIndex = -1;
  
        private final String cTAG_EJBDescriptor = "EJB-MetaData-Descriptor";
        private final String cTAG_ContainerConf = "container-configuration";
        private final String cTAG_JNDIProp = "jndi-property";
        private final String cTAG_EnterpriseBean = "enterprise-beans";
        private final String cTAG_Entity = "entity";
        private final String cTAG_Session = "session";
        private final String cTAG_JNDIName = "jndi-name";
        private final String cTAG_Home     = "home-class";
        private final String cTAG_Helper   = "helper-class";
        
        /**
         * Only a file with exactly one EJB-MetaData-Descriptor yields configurations; otherwise
         * read() returns null at once.
         */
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
        
            nodeList = document.getElementsByTagName(cTAG_EJBDescriptor);
            if (nodeList.getLength() == 1) {
                nodeList = ((org.w3c.dom.Element)nodeList.item(0)).getElementsByTagName(cTAG_ContainerConf);
                for (int i = 0 ; i < nodeList.getLength(); i++ ) 
                    this.aConfigNode.add(nodeList.item(i));
            }
        }
    
        /**
         * Each jndi-property must have text, or getNodeValue throws NullPointerException. Past the
         * last configuration the table stays empty but not null, so read() stays at the end.
         */
        private void loadProviderProps() {
            org.w3c.dom.NodeList nodeList = null;
            org.w3c.dom.Node nodeValue = null;
            StringPairTokenizer keyValue = null;
            this.aCurrentProp = new java.util.Hashtable();
            
            if (this.aConfigIndex < this.aConfigNode.size()) {
                this.aCurrentProp = new java.util.Hashtable();
                nodeList = ((org.w3c.dom.Element)this.aConfigNode.get(this.aConfigIndex)).
                        getElementsByTagName(this.cTAG_JNDIProp);
                
                for (int i = 0; i< nodeList.getLength(); i++) {
                    nodeValue = nodeList.item(i).getChildNodes().item(0);
                    keyValue = new StringPairTokenizer(nodeValue.getNodeValue(),"=");
                    this.aCurrentProp.put(keyValue.getKey(), keyValue.getValue());
                }
            }
        }
        
        /**
         * A bean is kept only with a loadable home class, a JNDI name and a narrow method;
         * otherwise it yields null and read() skips it. Each tag counts only when it occurs
         * exactly once among descendants. The Element cast holds because Xerces returns the node
         * as its own child list.
         */
        private EnterpriseBeanMetaData getEnterpriseBean(org.w3c.dom.Node pNode) {
            EnterpriseBeanMetaData result   = null;
            org.w3c.dom.NodeList nodeList   = null;
            String className                = null; 
            String methodName               = null;
            Class            cfn            = null;
            
            //Take the jndi-name
            nodeList = ((org.w3c.dom.Element)pNode.getChildNodes()).
								getElementsByTagName(cTAG_JNDIName);
            if (nodeList != null && nodeList.getLength() == 1) {
                if (result == null)
                    result = new EnterpriseBeanMetaData();
                result.setJndiHomeName(nodeList.item(0).getChildNodes().item(0).getNodeValue());
            }

            //Take the home-class
            nodeList = ((org.w3c.dom.Element)pNode.getChildNodes()).
								getElementsByTagName(cTAG_Home);
            if (nodeList != null && nodeList.getLength() == 1) {
                if (result == null)
                    result = new EnterpriseBeanMetaData();
                try {
                    result.setHomeClass(Class.forName(nodeList.item(0).getChildNodes().item(0).getNodeValue()));
                } 
                catch (ClassNotFoundException e) {
                    System.out.println("Classe " + nodeList.item(0).getChildNodes().item(0).getNodeValue() + " non trovata.");
                    e.printStackTrace();
                    // Dropping result here also drops the JNDI name. The helper step may start a
                    // new object, but without a home class it is rejected anyway.
                    result = null;
                }
            }

            //Take the helper-class
            nodeList = ((org.w3c.dom.Element)pNode.getChildNodes()).
								getElementsByTagName(cTAG_Helper);
            if (nodeList != null && nodeList.getLength() == 1) {
                if (result == null)
                    result = new EnterpriseBeanMetaData();
                className = nodeList.item(0).getChildNodes().item(0).getNodeValue();
                // The value is a class name and a method name joined by the last dot:
                // "pkg.Helper.narrow" gives class "pkg.Helper" and method "narrow". A value
                // without a dot makes substring(0, -1) throw StringIndexOutOfBoundsException.
                methodName = className.substring(className.lastIndexOf(".") + 1);
                className = className.substring(0,className.lastIndexOf("."));
                
                try {
                    cfn = Class.forName(className);
                    // Public methods, inherited ones included, are matched ignoring case and
                    // parameters. When several match, the last in getMethods() order wins.
                    for (int i = 0;i < cfn.getMethods().length; i++) {
                        if (cfn.getMethods()[i].getName().equalsIgnoreCase(methodName))
                            result.setNarrowMethod(cfn.getMethods()[i]);
                    }
                } 
                catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    result =null;
                }
            }

            if (result != null 
                && result.getHomeClass() != null
                && result.getJndiHomeName() != null
                && result.getNarrowMethod() != null)
            {
                result.setJndiProperties(this.aCurrentProp);
            }
            else
                result = null;

            return result;
        } 
        
        /**
         * Same position scheme as for connections, with entities first, then sessions. With 3
         * entities and 2 sessions, position 3 is session 0 and ends at index -2. Position 4 is
         * session 1 and ends at -1, which closes the container configuration.
         */
        public EnterpriseBeanMetaData read() {
            org.w3c.dom.NodeList nodeList = null;
            EnterpriseBeanMetaData result = null;
            String [] tagList = {this.cTAG_Entity,this.cTAG_Session};
            
            if (this.aCurrentProp == null) {
                this.aConfigIndex++;
                loadProviderProps();
            }
            
            if (this.aConfigIndex < this.aConfigNode.size()) {
                nodeList = ((org.w3c.dom.Element)
					this.aConfigNode.get(this.aConfigIndex)).
                        getElementsByTagName(this.cTAG_EnterpriseBean);

                // A container without exactly one enterprise-beans element is dropped whole.
                if (nodeList.getLength() == 1) {
                    this.aElementIndex++;
                    // position of the bean among the entities, then the sessions
                    int index = this.aElementIndex;
                    org.w3c.dom.Element el = (org.w3c.dom.Element)nodeList.item(0).getChildNodes();
                    for (int i =0; i<tagList.length; i++) {
                        nodeList = el.getElementsByTagName(tagList[i]);

                        if (index >= 0 && index < nodeList.getLength()) {
                                result = getEnterpriseBean(nodeList.item(index));
                        }    
                        index -= nodeList.getLength();
                    }
                    if (index >= -1) {
						this.aCurrentProp = null;
						this.aElementIndex = -1;
					}
                }
                else
                    this.aCurrentProp = null;
                // a bean that can't be read is skipped
                if (result == null)
                    result = read();
            }
        
            return result;
        }
    }

    /**
     * Constructor of the class.
     * When called the name of the configuration file has to be specified.
     */
    public HomeFactory(String pFileName) {
        this.aFileName =  pFileName;
        // Every instance may execute; the last successful execute becomes aThis.
        this.isReadyToCallExecute = true;
    }

    /**
     * Command interface implementation
     */
    public synchronized void execute() 
        throws CommandException    
    {
        EnterpriseBeanMetaData ebmd = null;
        MetaDataReader mdr = null;

        if (this.isReadyToCallExecute) {
            this.aConfigData = new ConfigurationData();

            try {
                mdr = new MetaDataReader(this.aFileName);

                while ( (ebmd = mdr.read()) != null ) {
                    // Keyed by the home Class, so lookup must pass that same Class object. A later
                    // bean with the same home class replaces the earlier one.
                    this.aConfigData.addEnterpriseBeanMetaData(ebmd.getHomeClass(), ebmd);
                }

                // Set only after the whole file was read. A parse or I/O error leaves aThis
                // unchanged.
                this.isReadyToLookup = true;
                HomeFactory.aThis = this;
                this.isReadyToCallExecute = false;
            }
            catch (org.xml.sax.SAXException e) {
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
     * Looks up all the Home objects configured in the class "EnterpriseBeanName"
     * in the file passed to the constructor.
     * When an EnterpriseBeanName match HomeClass passed, the the lookup method try to 
     * trasmute the home object found using the "helper class" ( the class that is nearest
     * a trasmuter service ) Narrow method with class ( the class the home interface is implementing )
     * default parameter.
     */
    public static synchronized EJBHome lookup(Class pClass) 
        throws java.rmi.RemoteException, javax.naming.NamingException 
    {
        // Static and synchronized on HomeFactory.class, like the block in reset, so lookup never
        // sees reset half done. Returns null when aThis is not ready. NamingException from the
        // JNDI lookup passes through unwrapped; reflection failures become RemoteException with
        // the message only.
        EJBHome home = null;
        EnterpriseBeanMetaData beanMD = null;
        javax.naming.InitialContext initialContext = null;

        if (HomeFactory.aThis == null)
            throw new javax.naming.NamingException("HomeFactory not executed");
        if (HomeFactory.aThis.isReadyToLookup) {
            if ( (beanMD = HomeFactory.aThis.aConfigData.getEnterpriseBeanMetaData(pClass)) == null)
                throw new javax.naming.NamingException("Configuration data not found. HomeClass = " + pClass);
            
            try {
                if ( (initialContext = (javax.naming.InitialContext)HomeFactory.aThis.aCachedHomes.get(beanMD.getJndiHomeName())) == null) {
                    initialContext = new javax.naming.InitialContext(beanMD.getJndiProperties());
                }
                
                // The narrow method must be static, because invoking an instance method with a
                // null target throws NullPointerException. Its result must be an EJBHome, or the
                // cast throws ClassCastException, which is not caught here.
                home = (EJBHome) beanMD.getNarrowMethod().invoke(null,new Object [] {initialContext.lookup(beanMD.getJndiHomeName())});
                // Cached only after the narrow succeeded.
                HomeFactory.aThis.aCachedHomes.put(beanMD.getJndiHomeName(), initialContext);
            }
            catch (IllegalArgumentException e) {
                throw new java.rmi.RemoteException(e.getMessage());
            }
            catch (IllegalAccessException e) {
                throw new java.rmi.RemoteException(e.getMessage());
            }
            catch (java.lang.reflect.InvocationTargetException e) {
                throw new java.rmi.RemoteException(e.getMessage());
            }
        }

        return home; 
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
    public synchronized void reset() {
        // Makes this instance executable again with the same file. Loaded data and cached contexts
        // stay until the next execute. aThis is cleared even when another instance set it.
        synchronized (HomeFactory.class) {
            this.isReadyToLookup = false;
            HomeFactory.aThis = null;
            this.isReadyToCallExecute = true;
        }
    }
}
