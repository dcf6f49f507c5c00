package com.torririx.framework.xmldb;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.DOMSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xmldb.common.xml.queries.XUpdateQuery;
import org.xmldb.xupdate.lexus.XUpdateQueryImpl;

/**
 * Applies an XUpdate query to a copy of the node an XPath selects from an input document,
 * returning the result as indented ISO-8859-1 XML.
 */
public class XmlDbUpdate
{

  private Document xUpdates;
  private Document InUpdates;
  private static DocumentBuilderFactory factory = 
      DocumentBuilderFactory.newInstance();
  private String xslStringUpdate;
  private String xmlStringUpdate;
  private String pathXDocIn;

  // lexus xupdate interpreter
  static final String XPATHQUERYFACTORY 
   = "org.xmldb.common.xml.queries.xalan2.XPathQueryFactoryImpl";
  
  /**
   * xml is handed to DocumentBuilder.parse(String), which reads it as a URI, not as XML text.
   */
  public XmlDbUpdate(String xml,String xmldbUp,String xpathDocIn){
    xslStringUpdate = xmldbUp;
    xmlStringUpdate = xml;
    pathXDocIn=xpathDocIn;
  }

  public String update() throws Exception
  {
    // The input is parsed once and reused on later calls.
    if(xUpdates == null && InUpdates == null) {
      InUpdates=parseInputFile(xmlStringUpdate);
    }
    // Updates run on a copy, so InUpdates stays unchanged between calls.
    Document result=getDocument(InUpdates,pathXDocIn);
    XUpdateQuery xupdate = new XUpdateQueryImpl();
    xupdate.setQString(xslStringUpdate);

    // Must be set before execute so the query uses the Xalan 2 XPath factory; the property is
    // JVM-wide.
    System.setProperty("org.xmldb.common.xml.queries.XPathQueryFactory", XPATHQUERYFACTORY);
    xupdate.execute(result);
    removeWhiteSpace(result);
    return serialize(result);
  }

  private Document parseInputFile(String inputFile) throws Exception
  {
    DocumentBuilder builder = getDocumentBuilder();
    return builder.parse(inputFile);
  }
  
  private String serialize(Element element) throws Exception
  {
    StringWriter writer = new StringWriter();
    getSerializer(writer).serialize(element);
    return writer.toString();
  }
  
  private String serialize(Document document) throws Exception
  {
    StringWriter writer = new StringWriter();
    getSerializer(writer).serialize(document);
    return writer.toString();
  }
  
  private DOMSerializer getSerializer(StringWriter writer) throws Exception
  {
    // true turns on indenting.
    OutputFormat outputFormat = new OutputFormat("xml", "ISO-8859-1", true);
    XMLSerializer serializer = new XMLSerializer(writer, outputFormat);
    return serializer.asDOMSerializer();
  }
  
  /**
   * The factory is static and shared by all instances; every call sets the same options on it
   * again.
   */
  private DocumentBuilder getDocumentBuilder() throws Exception
  {
    factory.setNamespaceAware(true);
    // do not resolve external entities
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setExpandEntityReferences(false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    return builder;
  }
  
  private Document getDocument(Node contextNode, String query) throws Exception
  {

    // The query must select a node; it is deep-copied as the root of a new document.
    Node result = XPathAPI.selectSingleNode(contextNode, query, contextNode);
    
    DocumentBuilder builder = getDocumentBuilder();
    Document document = builder.newDocument();
    
    result = document.importNode(result, true);
    document.appendChild(result);
    
    return document;
  }

  /**
   * This method removes all nodes that are considered to be white space.  This is done in 
   * order to insure that documents updated in this way keep the indentation and formatting
   * that the original document had.  Be warned that this may change the content of the 
   * xml. In particular if you have elements that may have only white space and they that
   * have semantic significance these may be lost.  Complex processing may be required in
   * order to prevent loss of entities with significant white space.
   */
  private void removeWhiteSpace(Node context) {
     DocumentTraversal traversal;
   
     // For a non-document context, the owner document creates the iterator.
     if (context instanceof Document)
       traversal = (DocumentTraversal)context;
     else
       traversal = (DocumentTraversal)context.getOwnerDocument();
     
     NodeIterator nodeIterator =
         traversal.createNodeIterator(context, NodeFilter.SHOW_TEXT,
                                      null, true);
     for (Node node = nodeIterator.nextNode(); node != null;
          node = nodeIterator.nextNode()) {
       // A NodeIterator stays valid when its current node is removed, so removing nodes during the
       // walk skips none.
       if(node.getNodeValue().trim().compareTo("") == 0) {
         node.getParentNode().removeChild(node);
       }
     }
   }
 
}
