/*
 * Inserts text after chosen characters: escape(String) turns each & into &amp;, and the
 * three-argument form appends s after every occurrence of c.
 */
package com.torririx.framework.util;

public class XMLSolver {
	 public static  String escape(String s){
		 String result = "";
		 try {
			 // Null or whitespace-only input yields an empty string instead of being processed.
			 if ((s == null) || (s.trim().equals("")))
				 return "";
			 
			 StringBuffer sb= new StringBuffer();
			 char a[]=s.toCharArray();
			 for (int n = 0; n < a.length; n++){
				 sb.append(a[n]);
				 if (a[n]=='&'){
					 sb.append("a");
					 sb.append("m");
					 sb.append("p");
					 sb.append(";");
				 }
			 }
			 result =sb.toString();	
	     } catch (Exception e) {
	    }
		return result;
	 }
	 
	 	 
	 
	 
	 /**
	  * escape("a&b", '&', "amp;") returns "a&amp;b", the same as the one-argument form.
	  */
	 public static  String escape(String toEscape,char c,String s){
		 String result = "";
		 try {
			 if ((toEscape == null) || (toEscape.trim().equals("")))
				 return "";
			 StringBuffer sb= new StringBuffer();
			 char a[]=toEscape.toCharArray();
			 for (int n = 0; n < a.length; n++){
				 sb.append(a[n]);
				 if (a[n]==c){
					 char toC[]=s.toCharArray();
					 for (int i = 0; i < toC.length; i++) {
						 sb.append(toC[i]);	 
					 }
				 }
			 }
			 result =sb.toString();	
	     } catch (Exception e) {
	    }
		return result;
	 }
}
