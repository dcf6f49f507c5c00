/*
 * Loads an xpath-mapping XML file into the shared XpathMapper, turning each id-request element
 * into an entry from its name to its XPath text. Parsing is done with the Xerces DOM parser. Parse
 * and I/O failures surface as TorririxReadingException. Because the mapper is a process-wide
 * singleton, entries from earlier reads stay in it, and a repeated name overwrites the earlier
 * XPath.
 */
package com.torririx.framework.xpath.utility;

import com.torririx.framework.exception.TorririxReadingException;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * configuration xmlfile for mappings between html form field names and xpath statements
 */


public class XPathReader 
{
     /**
      * MEMBERS
      */
     private String aXmlFile = null;
     private XpathMapper mapper = null;
     
     final static String cTAG_Mapping = "xpath-mapping";
     final static String cTag_IdRequest = "id-request";
     
     private ArrayList aConfigNode = new ArrayList();
     /**
      * CONSTRUCTOR
      */
     public XPathReader(String pXmlFile) 
     {
          this.aXmlFile = pXmlFile;
     }
     
     /**
      * METHODS
      */
     public void setXpathMapper(XpathMapper mapper)
     {
          this.mapper = mapper;
     }
     
     public XpathMapper read() throws TorririxReadingException  
     {
          Document document = null;
          DOMParser parser = new DOMParser();
          NodeList nodeList = null;
          Node nodeValue = null;
          int aConfigIndex = -1;
          String name = "";
          String xpath = "";
          
          
          //- parsing xml file in input: external entities are not resolved
          try
          {
               // An unrecognised feature raises a SAXException subclass, which the catch below
               // reports as a parsing error.
               parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
               parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               parser.parse(aXmlFile);
               document = parser.getDocument();
               
               //- check for the correct tag
               nodeList = document.getElementsByTagName(cTAG_Mapping);
               // Exactly one xpath-mapping element is required anywhere in the document; zero or
               // several are rejected.
               if (nodeList.getLength()!=1) {
                    throw new TorririxReadingException("Malformed cXPathFileName xml file!");
               }
               
               // This replaces any mapper given to setXpathMapper, so the returned object is
               // always the shared instance.
               mapper = XpathMapper.getInstance();
          
               //- list of <id-request> elements
               nodeList = ((Element)nodeList.item(0)).getElementsByTagName(cTag_IdRequest);
               
               //- the values of {name,xpath}
               for (int i=0;i<nodeList.getLength();i++) {
                    // The name is taken from the first attribute in the element's attribute map,
                    // so each id-request is expected to carry only its name attribute. The XPath
                    // is the value of the first child node, which is expected to be text.
                    name = nodeList.item(i).getAttributes().item(0).getNodeValue();
                    nodeValue = nodeList.item(i).getChildNodes().item(0);
                    xpath = nodeValue.getNodeValue();
                    mapper.setXPath(name,xpath);
               }
          
          }
          catch (SAXException ex) {
               throw new TorririxReadingException("Malformed cXPathFileName xml file,error while parsing!");
          }
          catch (IOException ex) {
               throw new TorririxReadingException("cXPathFileName xml file not found!");
          }
          
          return (mapper);
     }
}
