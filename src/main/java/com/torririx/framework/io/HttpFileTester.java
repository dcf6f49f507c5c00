/*
 * Checks whether a URL can be fetched by opening its input stream, returning false for a malformed
 * URL or any I/O failure, including an HTTP error status.
 */
package com.torririx.framework.io;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 
 * Verifica la disponibilità di un'immagine sul server
 */
public class HttpFileTester {
	public static void main(String[] args){
		System.out.println(test("http://media.example/dm_0/NOTE/andslIconografia96/low/0051.jpg"));
	}
	public static boolean test(String httpFile){
		URL url = null;
		URLConnection conn = null;
		try {
			url = new URL(httpFile);
			conn = url.openConnection();
			// The request is only sent when the input stream is requested; opening the connection
			// alone does not contact the server.
			conn.getInputStream().close();
			
		} catch (MalformedURLException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
		
	}
}
