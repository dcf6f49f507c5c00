/*
 * Byte helpers that read a whole stream, write bytes to a file, and run two static checks on a
 * size and a name, each check printing its result to standard error.
 */
package com.torririx.framework.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * classe di utility per lo stream di byte
 */
public class StreamManager {

	/**
	 * Closes the stream it was given, so the caller must not reuse it.
	 */
	public byte[] getBytesFromFile(InputStream is) throws IOException {

		// Read in the bytes, up to the end of the stream
		byte[] bytes = is.readAllBytes();

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}
	
	/**
	 * True only for 1 to 800000 inclusive; zero and negative values fail.
	 */
	public static boolean controlSize(int byteImg){
		boolean size = true;
		 if (byteImg > 800000 || byteImg <= 0) {
		    	size = false;
		    }
		 System.err.println("MagControl controlSize size  :  " + size);
		 return size ;
	}
	
	public static  boolean controlFormat (String item){
		boolean control = false;
		
		// Matches jpg or jpeg anywhere in the string, in all-lowercase or all-uppercase only, so
		// "photo.Jpg" fails and "jpg.txt" passes.
		if (item.indexOf("jpg") != -1 || item.indexOf("JPG") != -1 || item.indexOf("JPEG") != -1 || item.indexOf("jpeg") != -1)
		{
			control = true ;
			}
		
		System.err.println("MagControl controlFormat control  :  " + control);
		return control ;

	}
	
	/**
	 * Writes one byte per call; any exception, including a failed open, is printed and not passed
	 * to the caller.
	 */
	public void writeFile (byte[] byteFile, String pathNome)
	  {
	     try
	     {
		     FileOutputStream dest = new FileOutputStream(pathNome);	       
		     try {
		     for (int z = 0; z < byteFile.length; z++)
		       dest.write(byteFile[z]);		       
		     
		       dest.flush();
		     } finally {
		       dest.close();
		     }
		       
		  }
	     catch (Exception e)
	     {
		              e.printStackTrace();
	     }
	  }
}
