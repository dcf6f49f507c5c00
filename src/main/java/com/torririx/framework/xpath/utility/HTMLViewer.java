/*
 * Renders a list of node mappings as an HTML form of text inputs, prefilled with each node's
 * current value, and writes it to a caller-supplied stream encoded as ISO-8859-1. The node at
 * position i yields one row for itself and one row per entry in its attribute table. Each field is
 * named reg_<name>_<i>, the same pattern the mapping file uses, so a submitted form can be matched
 * back to XPath expressions. The stream is closed when writing ends.
 */
package com.torririx.framework.xpath.utility;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HTMLViewer 
{
     /**
      * STATIC METHODS
      */
     public static void write(Vector nodeMappers, OutputStream output) throws IOException 
     {
          // Bytes reach the caller's output only when the buffer fills or on close. Closing the
          // buffer also closes the stream passed in, so the caller cannot write to it afterwards.
          BufferedOutputStream bufferedWriter = new BufferedOutputStream(output);
          // String.getBytes with ISO-8859-1 replaces any character outside that charset with a
          // question mark rather than failing.
          bufferedWriter.write(("<HTML>\n"
                                +"<HEAD>\n"
                                +"<META http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">\n"
                                +"<TITLE></TITLE>\n"
                                +"</HEAD>\n"
                                +"<BODY>\n"
                                +"<form name=\"form1\" action=\"\" method=\"post\">\n"
                                +"<table>\n").getBytes("ISO-8859-1"));
          // The index i is appended to every label and field name so that repeated element names
          // stay distinct. For example, the third node named city yields label city_2 and field
          // reg_city_2.
          for (int i=0;i<nodeMappers.size();i++)
          {
               NodeMapper nMapper = (NodeMapper)nodeMappers.elementAt(i);
               String value = "";
               // Both a null value and the literal text "null" produce an empty field.
               if (nMapper.getValue()!=null && !nMapper.getValue().equals("null")) {
                    value = nMapper.getValue();
               }
               bufferedWriter.write(("<tr><td align=\"left\">"
                                +nMapper.getName()+"_"+i+":</td>"
                                +"<td align=\"left\">"
                                +"<input type=\"text\" name=\"reg_"+nMapper.getName()+"_"+i+"\" value=\""+escapeAttribute(value)+"\"></td></tr>\n").getBytes("ISO-8859-1"));
               
               if (nMapper.getAttributes()!=null) {
                    Hashtable attributes = nMapper.getAttributes();
                    Enumeration attEnu = attributes.keys();
                    // Hashtable enumeration order is unspecified, so one node's attribute rows may
                    // appear in any order after its own row.
                    while (attEnu.hasMoreElements()) {
                         String attKey = (String)attEnu.nextElement();
                         AttributeMapper aMapper = (AttributeMapper)attributes.get(attKey);
                         bufferedWriter.write(("<tr><td align=\"left\">"
                                   +aMapper.getName()+"_"+i+":</td>"
                                   +"<td align=\"left\">"
                                   +"<input type=\"text\" name=\"reg_"+aMapper.getName()+"_"+i+"\" value=\""+escapeAttribute(aMapper.getValue())+"\"></td></tr>\n").getBytes("ISO-8859-1"));
                    }
               }
          }
          bufferedWriter.write(("</table>\n"
                                +"<input type=\"submit\" name=\"sub\" value=\"INVIA\">\n"
                                +"</form>\n"
                                +"</BODY>\n"
                                +"</HTML>").getBytes("ISO-8859-1"));
           
          bufferedWriter.close();
     }
     
     /**
      * Makes text fit inside a double-quoted HTML attribute by replacing the five markup
      * characters with entities. For example, a<"b" becomes a&lt;&quot;b&quot;, and null yields an
      * empty string.
      */
     private static String escapeAttribute(String text)
     {
          if (text == null) {
               return "";
          }
          StringBuffer sb = new StringBuffer(text.length());
          for (int k=0;k<text.length();k++) {
               char c = text.charAt(k);
               switch (c) {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&#39;"); break;
                    default: sb.append(c);
               }
          }
          return sb.toString();
     }
     
}
