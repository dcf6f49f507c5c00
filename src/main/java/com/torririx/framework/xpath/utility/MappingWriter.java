/*
 * Writes the xpath-mapping file that pairs each form field name with an XPath expression. There is
 * one id-request element per node and per node attribute, named reg_<name>_<i> as in the generated
 * forms, with the XPath as its text. The reader in this package loads this format back into the
 * shared mapper.
 */
package com.torririx.framework.xpath.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MappingWriter 
{
     /**
      * STATIC METHODS
      */
     public static void write(Vector nodeMappers, String outputFile) throws IOException 
     {
           
          File outFile = new File(outputFile);
          FileWriter fileWriter = new FileWriter(outFile);
          BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
          bufferedWriter.write("<xpath-mapping>\n");
          for (int i=0;i<nodeMappers.size();i++)
          {
               NodeMapper nMapper = (NodeMapper)nodeMappers.elementAt(i);
               // This name must stay in step with the field names in the HTML forms, since it
               // later becomes the request parameter key used to fetch a submitted value.
               bufferedWriter.write(("<id-request name=\"reg_"+nMapper.getName()+"_"+i+"\">"+nMapper.getXpath()+"</id-request>\n"));
               if (nMapper.getAttributes()!=null) {
                    Hashtable attributes = nMapper.getAttributes();
                    Enumeration attEnu = attributes.keys();
                    while (attEnu.hasMoreElements()) {
                         String attKey = (String)attEnu.nextElement();
                         AttributeMapper aMapper = (AttributeMapper)attributes.get(attKey);
                         // As in the forms, attribute entries follow Hashtable enumeration order,
                         // which is unspecified.
                         bufferedWriter.write(("<id-request name=\"reg_"+aMapper.getName()+"_"+i+"\">"+aMapper.getXpath()+"</id-request>\n"));
                    }
               }
          }
          bufferedWriter.write("</xpath-mapping>\n");
           
          bufferedWriter.close();
          fileWriter.close();
     }
     
}
