/*
 * Loads a properties file from the classpath root by prefixing "/" to the name, and rethrows any
 * IOException unchanged.
 */
package com.torririx.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;




public class PropertyReader {

	public PropertyReader() {
		super();
	}

	
	

	public Properties readProperties(String fileName) throws IOException {
	    Properties result = null;
		try {
			String fullPath="/"+fileName;
			result = new Properties();
			// Class resolves a leading "/" as the classpath root
			InputStream in = this.getClass().getResourceAsStream(fullPath);
			
			// If no resource has that name, the stream is null and load throws
			// NullPointerException.
			result.load(in);
			in.close();
			return result;
		} catch (IOException ioe) {
			throw ioe;
		}
	}
	
}
