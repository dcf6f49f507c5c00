/*
 * Process-wide singleton that caches one Properties object per file path in a static table.
 * getProperties reads a file on first request and then returns the cached object. reload re-reads
 * files from disk, and reset drops cache entries. put changes one key in the cached copy and
 * writes the whole set back through save, which also stores it in the cache. Only getInstance is
 * synchronized.
 */
package com.torririx.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;


public class PropertiesManager {

    private static PropertiesManager propertiesManager = null;


    private static Hashtable hashtable = null;

    private PropertiesManager() {

	// The table is static, so it is created here once, on the first getInstance call.
	hashtable = new Hashtable();


    }

    public static synchronized PropertiesManager getInstance() {
	if (propertiesManager == null) {
	    System.out.println("Nuova Istanza PropertiesManager");
	    propertiesManager = new PropertiesManager();
	} else {
	    System.out.println("Istanza PropertiesManager già presente");
	}
	return propertiesManager;
    }

    public Properties getProperties(String propertiesFile) throws FileNotFoundException, IOException {
	if (hashtable.get(propertiesFile) == null) {
	    hashtable.put(propertiesFile, loadProperties(propertiesFile));
	}
	return (Properties) hashtable.get(propertiesFile);
    }

    private Properties loadProperties(String propertiesFile) throws FileNotFoundException, IOException {
	
	System.out.println("loadProperties " + propertiesFile);
	
	Properties properties = new Properties();
	try (FileInputStream input = new FileInputStream(new File(propertiesFile))) {
	    properties.load(input);
	}
	return properties;
    }

    public void reset() {
	hashtable = new Hashtable();
    }

    public void reset(String propertiesFile) {
	hashtable.remove(propertiesFile);
    }

    public void reload() throws FileNotFoundException, IOException {
	// Putting new values for keys that already exist keeps the key set the same during the
	// enumeration.
	Enumeration enumeration = hashtable.keys();
	while (enumeration.hasMoreElements()) {
	    String propertiesFile = (String) enumeration.nextElement();
	    hashtable.put(propertiesFile, loadProperties(propertiesFile));
	}
    }

    public void reload(String propertiesFile) throws FileNotFoundException, IOException {
	hashtable.put(propertiesFile, loadProperties(propertiesFile));
    }

    /**
     * The file must already be cached through getProperties or reload, because its table entry is
     * dereferenced directly.
     */
    public void put(String propertiesFile, String key, String value) throws FileNotFoundException, IOException {
	((Properties) hashtable.get(propertiesFile)).setProperty(key, value);
	save(propertiesFile, (Properties) hashtable.get(propertiesFile));
    }
    
    
    public void save(String propertiesFile, Properties properties) throws FileNotFoundException, IOException {
	try (FileOutputStream output = new FileOutputStream(new File(propertiesFile))) {
	    // Properties.store writes the given empty comment line and a timestamp line ahead of the
	    // entries.
	    properties.store(output, "");
	}
	hashtable.put(propertiesFile, properties);
    }
    
    /**
     * A missing key throws instead of returning null.
     */
    public String getProperty(Properties properties, String key) throws NullPointerException {
	String result = properties.getProperty(key);
	if (result == null) {
	    throw new NullPointerException("Nessuna porrispondenza per la chiave : " + key);
	}
	return result;
    }

}
