/*
 * Writes an empty HTML form to a named file, with one blank text input per node and per node
 * attribute. It uses the same label and reg_<name>_<i> field naming as the prefilled viewer form.
 * The page title is the output file's name without its directory. Rows follow the order of the
 * node list, and each node's attribute rows come right after it in hash-table order.
 */
package com.torririx.framework.xpath.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HTMLWriter 
{
     /**
      * STATIC METHODS
      */
     public static void write(Vector nodeMappers, String outputFile) throws IOException 
     {
           
          File outFile = new File(outputFile);
          // FileWriter creates the file, or truncates an existing one, before anything is written.
          FileWriter fileWriter = new FileWriter(outFile);
          BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
          bufferedWriter.write("<HTML>\n"
                                +"<HEAD>\n"
                                +"<META http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">\n"
                                +"<TITLE>"+outFile.getName()+"</TITLE>\n"
                                +"</HEAD>\n"
                                +"<BODY>\n"
                                +"<form name=\"form1\" action=\"\" method=\"post\">\n"
                                +"<table>\n");
          for (int i=0;i<nodeMappers.size();i++)
          {
               NodeMapper nMapper = (NodeMapper)nodeMappers.elementAt(i);
               bufferedWriter.write("<tr><td align=\"left\">"
                                +nMapper.getName()+"_"+i+":</td>"
                                +"<td align=\"left\">"
                                +"<input type=\"text\" name=\"reg_"+nMapper.getName()+"_"+i+"\" value=\"\"></td></tr>\n");
               if (nMapper.getAttributes()!=null) {
                    Hashtable attributes = nMapper.getAttributes();
                    Enumeration attEnu = attributes.keys();
                    while (attEnu.hasMoreElements()) {
                         String attKey = (String)attEnu.nextElement();
                         AttributeMapper aMapper = (AttributeMapper)attributes.get(attKey);
                         bufferedWriter.write("<tr><td align=\"left\">"
                                   +aMapper.getName()+"_"+i+":</td>"
                                   +"<td align=\"left\">"
                                   +"<input type=\"text\" name=\"reg_"+aMapper.getName()+"_"+i+"\" value=\"\"></td></tr>\n");
                    }
               }
          }
          bufferedWriter.write("</table>\n"
                                +"<input type=\"submit\" name=\"sub\" value=\"INVIA\">\n"
                                +"</form>\n"
                                +"</BODY>\n"
                                +"</HTML>");
           
          // Closing the BufferedWriter flushes the buffered markup to the file and closes the
          // FileWriter beneath it. The second close therefore has no further effect.
          bufferedWriter.close();
          fileWriter.close();
     }
     
}
