/*
 * Command-line check that builds node mappings from a sample XML file with XPathBuilder. It prints
 * each node's name, value and XPath, followed by the same three values, indented, for each of the
 * node's attributes.
 */
package com.torririx.framework.xpath.utility;

import com.torririx.framework.xpath.XPathBuilder;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * prints the node mappings built from a sample xml file
 */
public class testerXP
{
     public testerXP()
     {
     }

     public static void main(String[] args) 
     {
          try {
               XPathBuilder xPathBuilder = new XPathBuilder(
                    "C:\\Documents and Settings\\user.EXAMPLE\\Desktop\\xmlSample.xml"
               );
               xPathBuilder.getNodesDescriptor("/"); //all nodes from the root
               Vector v = xPathBuilder.getNodesMappingV(); 
               for (int i=0;i<v.size();i++)
               {
                    NodeMapper nMapper = (NodeMapper)v.elementAt(i);
                    System.out.println("nMapper.getName():"+nMapper.getName());
                    System.out.println("nMapper.getValue():"+nMapper.getValue());
                    System.out.println("nMapper.getXpath():"+nMapper.getXpath());
                    if (nMapper.getAttributes()!=null) {
                         Hashtable attributes = nMapper.getAttributes();
                         Enumeration attEnu = attributes.keys();
                         // Attributes print in Hashtable enumeration order, which is unspecified,
                         // so runs on the same file may list them differently.
                         while (attEnu.hasMoreElements()) {

                              String attKey = (String)attEnu.nextElement();
                              AttributeMapper aMapper = (AttributeMapper)attributes.get(attKey);
                              System.out.println("      aMapper.getName():"+aMapper.getName());
                              System.out.println("      aMapper.getValue():"+aMapper.getValue());
                              System.out.println("      aMapper.getXpath():"+aMapper.getXpath());
                         }
                    }
               }

          }
          catch (Exception e) {
               // Any failure, including an unreadable sample file, is printed as a stack trace,
               // and the program carries on to its final message.
               e.printStackTrace();
          }
          // Printed whether or not the run succeeded.
          System.out.println("fine");
     }
}
