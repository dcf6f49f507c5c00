/*
 * Reads logger definitions from an XML descriptor and hands out Logger instances by JNDI name. A
 * factory is built with the descriptor's file name. execute parses the file once through
 * MetaDataReader, stores each entry in a ConfigurationData table keyed by jndi-name, and publishes
 * the instance in the static aThis. getLogger on any instance then resolves names against that
 * published factory and builds a new Logger for each call. reset clears the published factory,
 * after which lookups fail until another factory is constructed and executed, so the required
 * order is construct, execute, then getLogger.
 */
package com.torririx.framework.log;

import com.torririx.framework.patterns.Command;
import com.torririx.framework.patterns.CommandException;
import com.torririx.framework.util.StringPairTokenizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.naming.NamingException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LoggerFactory implements Command {

	/**
	 * The factory whose configuration answers every getLogger call, on whatever instance it is
	 * made; it is set only by a successful execute.
	 */
	private static LoggerFactory aThis = null;
	private String aFileName = null;
    private boolean isReadyToCallExecute = false;
    private boolean isReadyToLookup = false;
    private ConfigurationData aConfigData = null;
	
	public LoggerFactory(String pMetaData) {
		super();
		aFileName = pMetaData;
		
		// A factory made while another is published never parses its file: its execute does
		// nothing and its lookups still reach the published factory.
		if (aThis == null) {
			isReadyToCallExecute = true; 
		}
	}

	public synchronized void execute() throws CommandException {
      LoggerBeanMetaData lbmd = null;
	  MetaDataReader mdr = null;
	  
      if (isReadyToCallExecute) {
    	  aConfigData = new ConfigurationData();
    	  
          try {
               mdr = new MetaDataReader(aFileName);
                           
               // read hands back one entry per call and null once every configuration has been
               // read through; a later entry with the same jndi-name replaces an earlier one in
               // the table.
               while ((lbmd = mdr.read()) != null) {
                      aConfigData.addLoggerBeanMetaData(lbmd.getJndiName(),lbmd);
                  }            
               
                // The flags and aThis change only after the whole file has been read, so a parse
                // or I/O error leaves this instance ready to execute again.
                isReadyToLookup = true;
                isReadyToCallExecute = false;
                aThis = this;
              }catch (SAXException se) {
                  se.printStackTrace();
                  
                  throw new CommandException(se.getMessage());    
            }
              catch (IOException ex) {
                  ex.printStackTrace();
                  
                  throw new CommandException(ex.getMessage());         
            }
      }
		
	}

	public Logger getLogger(String pJNDIName) throws NamingException, IOException {
	 Logger logger = null;
	 LoggerBeanMetaData beanMD = null;
	 
	  // Lookups go through the static aThis, so an instance that never executed still finds
	  // loggers once another factory has been published.
	  if (aThis == null) {
		  throw new NamingException("LoggerFactory not executed");
	  }
	  if (aThis.isReadyToLookup) {
		   
		  if ((beanMD = aThis.aConfigData.getLoggerBeanMetaData(pJNDIName)) == null) {
		    
		    throw new NamingException("Configuration data not found.");
		   } 
		   
		   // The path is the "com.torririx.framework.log.dir" value from the entry's output-dir
		   // properties, the platform separator, the logger-name and ".log". For example, dir
		   // "logs" and name "app" give "logs/app.log" on a system that uses "/". Each call opens
		   // a new Logger with its own file writer.
		   logger = new Logger((String)beanMD.getJndiProperties().get("com.torririx.framework.log.dir") + java.io.File.separator + beanMD.getALogName() + ".log", beanMD.getLogType(), beanMD.getAppend());	   
	  }	 
	  
	  return logger;  
	}
		
	/**
	 * True only for an instance constructed while no factory was published that has not yet
	 * executed successfully.
	 */
	public boolean isReadyToCallExecute() {
		return isReadyToCallExecute;
	}

	public void reset() {
       // A configured factory no longer accepts lookups
       if (aThis != null) isReadyToLookup = false;

       // Reset static variable
       aThis = null;

       // Reset this instance
       aFileName = null;
       isReadyToCallExecute = false;

       // With the file name cleared and the execute flag false, this instance can no longer
       // execute; a new factory must be constructed to load a configuration again.
       aConfigData = null;
	}	
	
	/**
	 * Table of logger entries keyed by jndi-name, filled once by execute and only read afterwards.
	 */
	private class ConfigurationData {

        private Hashtable aData = null;

        public ConfigurationData() {
            aData = new Hashtable();
        }

        /**
         * Keys are never null here, because getLoggerBean drops entries without a jndi-name and
         * Hashtable rejects null keys.
         */
        public void addLoggerBeanMetaData(Object pKey, LoggerBeanMetaData pValue) {
        	aData.put(pKey, pValue);
        }

        public LoggerBeanMetaData getLoggerBeanMetaData(Object pKey) {
            return (LoggerBeanMetaData) aData.get(pKey);
        }

        public String toString() {
            return aData.toString();
        }
    } 	
	
	/**
	 * One logger entry. Its type comes from the tag it was found under, its name and append flag
	 * come from child elements, and its JNDI properties come from the output-dir values of its
	 * configuration, a map shared by all entries of that configuration.
	 */
	private class LoggerBeanMetaData {
		private Hashtable aJndiProperties = null;
		/*
	     * The name used to identify the logger.
	     */
	    private String aJndiName = null;
	    private boolean aAppend = true;
	    private String aLogType = null;
	    private String aLogDir = null;
	    private String aLogName = null;
	   
		public LoggerBeanMetaData() {
			super();			
		}
		
		/**
	     * Returns associated a HashTable containing JNDI properties
	     *
	     * @return      A HashTable containing properties.
	     * @see         void setJndiProperties(Hashtable pJndiProperties)
	     */
	    public Hashtable getJndiProperties() {
	        return aJndiProperties;
	    }

	    /**
	     * Associates a HashTable containing JNDI properties
	     *
	     * @param       pJndiProperties  The HashTable containing properties.
	     * @see         Hashtable getJndiProperties();
	     */
	    public void setJndiProperties(Hashtable pJndiProperties) {
	        aJndiProperties = pJndiProperties;
	    }

	    /**
	     * Returns a string representation of this Object.
	     *
	     * @return      A String representation of this Object.
	     * @see         void setJndiName(String JndiName)
	     * @see         void setJndiProperties(Hashtable pJndiProperties)
	     */
	    public String toString() {
	        String result = "{"
	                        + (aJndiName == null ? "" : aJndiName)
	                        + ","
	                        + (aJndiProperties == null ? "" : aJndiProperties.toString())
	                        + "}";

	        return result;
	    }

	    public boolean getAppend() {
			return aAppend;
		}

		public String getJndiName() {
			return aJndiName;
		}

		public String getLogType() {
			return aLogType;
		}

		/**
		 * Case and surrounding spaces are ignored: " TRUE " gives true and "yes" gives false. A
		 * null value lands in the catch and keeps the default of true.
		 */
		public void setAppend(String pValue) {
			try {
				if (pValue.trim().equalsIgnoreCase("true")) {
					aAppend = true;
				} else {
					aAppend = false;
				}
			} catch(NullPointerException npe){
				aAppend = true;
			}
		}

		public void setJndiName(String pValue) {
			aJndiName = pValue;
		}

		public void setLogType(String pValue) {
			aLogType = pValue;
		}

		public String getALogDir() {
			return aLogDir;
		}

		public String getALogName() {
			return aLogName;
		}

		public void setALogDir(String pValue) {
			aLogDir = pValue;
		}

		public void setALogName(String pValue) {
			aLogName = pValue;
		}
	}
	
	/**
	 * Cursor over the parsed descriptor that yields one logger entry per read call. It walks the
	 * configurations, then the log-objects inside each configuration, then the error, warning and
	 * log entries inside each log-object.
	 */
	private class MetaDataReader {

        /*
         * The 'aConfigNode' variable holds the 'logging-configuration'
         * tags found in xml.
         */
        private ArrayList aConfigNode = new ArrayList();

        /*
         * The 'aCurrentProp' variable contains the properties found in the
         * 'output-dir' tags of the current configuration
         */
        private Hashtable aCurrentProp = null;

        /*
         * The 'aConfigIndex' variable holds the configuration index which is going to read next.
         */
        private int aConfigIndex = -1;

        /*
         * The 'aElementIndex' variable holds the element index which is going to read next.
         */
        private int aElementIndex = -1;
        /**
         * Position of the last entry read within the current log-object, counting its errors, then
         * warnings, then logs. It is -1 when the next read must move on to the next log-object.
         */
        private int aEntryIndex = -1;        

        /*
         * Constants used for reading XML file
         */
        private final String cTAG_LoggerDescriptor = "Logger-MetaData-Descriptor";
        private final String cTAG_LoggingConf = "logging-configuration";
        private final String cTAG_OutPutDirProp = "output-dir";
        private final String cTAG_Log_Objects = "log-object";
        private final String cTAG_error = "error";
        private final String cTAG_warning = "warning";
        private final String cTAG_log = "log";
        private final String cTAG_Append = "append";
        private final String cTAG_Log_JNDIName = "jndi-name";
        private final String cTAG_Log_LoggerName = "logger-name";              

        /**
         * Constructor use to set the name of the xml file
         *
         * @param       pFileName The name of xml file
         */
        public MetaDataReader(String pFileName) throws SAXException, IOException {
            /*
             * Used to get tag elements form XML file
             */
            Document document = null;

            /*
             * Parser to parse xml file
             */
            org.apache.xerces.parsers.DOMParser parser = new DOMParser();

            /*
             * Hold all nodes
             */
            NodeList nodeList = null;

            // Do not resolve external entities or DTDs
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            parser.parse(pFileName);

            document = parser.getDocument();

            /*
             * Keep track of all the configurations
             */
            nodeList = document.getElementsByTagName(cTAG_LoggerDescriptor);

            // Exactly one descriptor element is required; otherwise no configurations are kept and
            // the first read returns null.
            if (nodeList.getLength() == 1) {
                nodeList = ((Element) nodeList.item(0)).getElementsByTagName(cTAG_LoggingConf);

                for (int i = 0; i < nodeList.getLength(); i++) {
                    aConfigNode.add(nodeList.item(i));
                }
            }
        }

        /*
         * Load the 'output-dir' properties of the current configuration
         */
        private void loadProviderProps() {
            NodeList nodeList = null;
            Node nodeValue = null;
            StringPairTokenizer keyValue = null;

            // The map is set before the bounds check so that, once configurations run out,
            // aCurrentProp stays non-null and read stops advancing aConfigIndex.
            aCurrentProp = new Hashtable(); // Store all properties in this map

            if (aConfigIndex < aConfigNode.size()) {
                /*
                 * Used to hold default properties for jndi
                 */
                aCurrentProp = new Hashtable();

                nodeList = ((Element) aConfigNode.get(aConfigIndex)).getElementsByTagName(cTAG_OutPutDirProp);

                // The text of each output-dir element is passed to StringPairTokenizer with "="
                // and stored as a key and value; a repeated key keeps its last value.
                for (int i = 0; i < nodeList.getLength(); i++) {
                	nodeValue = nodeList.item(i).getChildNodes().item(0);
                    keyValue = new StringPairTokenizer(nodeValue.getNodeValue(), "=");
                    aCurrentProp.put(keyValue.getKey(), keyValue.getValue());
                }
                
            }
        }

        /**
         * Each of jndi-name, logger-name and append is taken from the first text child only when
         * exactly one such descendant exists. An entry without a jndi-name becomes null, which
         * read skips.
         */
        private LoggerBeanMetaData getLoggerBean(Node pNode) {
            LoggerBeanMetaData result = null;

            NodeList nodeList = null;

            nodeList = ((Element) pNode.getChildNodes()).getElementsByTagName(cTAG_Log_JNDIName);

            if ((nodeList != null) && (nodeList.getLength() == 1)) {
                if (result == null) {
                    result = new LoggerBeanMetaData();
                }

                result.setJndiName(nodeList.item(0).getChildNodes().item(0).getNodeValue());
                
            }
            
            nodeList = ((Element) pNode.getChildNodes()).getElementsByTagName(cTAG_Log_LoggerName);

            if ((nodeList != null) && (nodeList.getLength() == 1)) {
                if (result == null) {
                    result = new LoggerBeanMetaData();
                }

                result.setALogName(nodeList.item(0).getChildNodes().item(0).getNodeValue());
                
            }
            
         nodeList = ((Element) pNode.getChildNodes()).getElementsByTagName(cTAG_Append);

           if ((nodeList != null) && (nodeList.getLength() == 1)) {
              if (result == null) {
                  result = new LoggerBeanMetaData();
              }

              result.setAppend(nodeList.item(0).getChildNodes().item(0).getNodeValue());
              
          }

            if ((result != null) && (result.getJndiName() != null)) {
                result.setJndiProperties(aCurrentProp);
            } else {
                result = null;
            }

            return result;
        }


        /**
         * Read xml file and returns Bean MetaData
         *
         * @return      LoggerBeanMetaData object
         */
        public LoggerBeanMetaData read() {
            NodeList nodeList = null;
            NodeList tagNodeList = null;
            LoggerBeanMetaData result = null;
            String[] tagList = {cTAG_error, cTAG_warning, cTAG_log};


            /*
             * Load the properties of the next configuration
             */
            if (aCurrentProp == null) {
                // A null map marks the previous configuration as finished, so the cursor moves to
                // the next configuration and loads its properties.
                aConfigIndex++;
                loadProviderProps();
            }

            if (aConfigIndex < aConfigNode.size()) {
                nodeList = ((Element) aConfigNode.get(aConfigIndex))
                           .getElementsByTagName(cTAG_Log_Objects);

                if (nodeList.getLength() > 0) {
                    // the next log-object once the current one is read through
                    if (aEntryIndex == -1) {
                        // Starting a new log-object; aEntryIndex is now -1 and is raised to 0 just
                        // below.
                        aElementIndex++;
                    }

                    Element el = (Element) nodeList.item(aElementIndex).getChildNodes();
                    // position of the logger among the errors, warnings, then logs of the log-object
                    int index = ++aEntryIndex;

                    for (int i = 0; i < tagList.length; i++) {
                        tagNodeList = el.getElementsByTagName(tagList[i]);

                        // index counts down through the three lists in turn, so it is non-negative
                        // and below a list's length only for the list that holds the wanted entry.
                        if (index >= 0 && index < tagNodeList.getLength()) {
                        	result = getLoggerBean(tagNodeList.item(index));
                        	
                        	if (result != null) {
                        	    result.setLogType(tagList[i]);
                        	}                       	
                        }
                        index -= tagNodeList.getLength();

                    }
                    // After subtracting every list, index ends at -1 exactly when the entry read
                    // was the last one, and at 0 or more when nothing was left to read. For
                    // example, with 2 errors and 1 warning: index 0 gives error 0 and ends at -3,
                    // index 1 gives error 1 and ends at -2, and index 2 gives warning 0 and ends
                    // at -1, so the next read moves on.
                    if (index >= -1) {
                        aEntryIndex = -1;
                    }
                    // When the last log-object is finished, clearing the map makes the next read
                    // start the following configuration.
                    if (aEntryIndex == -1 && (aElementIndex + 1) >= nodeList.getLength()) {
                        aCurrentProp = null;
                        aElementIndex = -1;
                    }

                }
                else {
                    // A configuration without log-objects is finished at once, and the following
                    // read moves to the next configuration.
                    aCurrentProp = null;
                }
                // a logger that can't be read is skipped
                if (result == null) {
                    // The recursion repeats until an entry is found or every configuration is
                    // done, so its depth grows with the number of consecutive skipped entries.
                    result = read();
                }
            }

            return result;
        }

    }
	
	
}
