/*
 * Parses an XML document once at construction and flattens a chosen subtree into NodeMapper
 * records, each holding the element name, an absolute positional xpath, a depth level, its
 * attributes and its trimmed direct text. getNodesDescriptor and setThreeNodes both call select,
 * which finds one node by xpath and walks it depth-first in document order. Each setter keeps its
 * own list, and the matching getter returns null until that setter has run.
 */
package com.torririx.framework.xpath;

import com.torririx.framework.xpath.utility.AttributeMapper;
import com.torririx.framework.xpath.utility.NodeMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * costruisce le mappature (nome, valore, xpath posizionale, livello, attributi)
 * degli elementi di un documento xml
 */
public class XPathBuilder
{
     private Document aDocument = null;
     private Vector aNodesMapping = null;
     private Vector<NodeMapper> aThreeNodes = null;

     public XPathBuilder(String xmlFile)
     {
          // The string is taken as a system id, so it names a file or URI to read, not XML text.
          aDocument = parse(new InputSource(xmlFile));
     }

     public XPathBuilder(InputStream is)
     {
          aDocument = parse(new InputSource(is));
     }

     private Document parse(InputSource source)
     {
          DOMParser parser = new DOMParser();
          try {
               //- external entities are not resolved
               parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
               parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
               parser.parse(source);
          }
          catch (SAXException ex) {
               throw new IllegalArgumentException(ex.getMessage());
          }
          catch (IOException ex) {
               throw new IllegalArgumentException(ex.getMessage());
          }
          return (parser.getDocument());
     }

     /**
      * the elements at or below the node selected by xpath ("/" is the whole document)
      */
     public void getNodesDescriptor(String xpath)
     {
          // Starting at level 0 means that with "/" the document node itself adds no record and
          // the root element is recorded at level 1.
          aNodesMapping = select(xpath, 0);
     }

     public Vector getNodesMappingV()
     {
          return (aNodesMapping);
     }

     /**
      * the same nodes for the tree: the children of the selected node at level + 1
      */
     public void setThreeNodes(String xpath, int level)
     {
          aThreeNodes = select(xpath, level);
     }

     public Vector<NodeMapper> getThreeNodes()
     {
          return (aThreeNodes);
     }

     private Vector<NodeMapper> select(String xpath, int level)
     {
          Vector<NodeMapper> result = new Vector<NodeMapper>();
          try {
               // Only the first match in document order is used, and a malformed expression raises
               // TransformerException.
               Node node = XPathAPI.selectSingleNode(aDocument, xpath);
               if (node == null) {
                    throw new IllegalArgumentException("No node selected by " + xpath);
               }
               // The starting path is rebuilt from the node's ancestors, so every path has
               // positional steps even when the given xpath had none; for example, //b yields
               // /a[1]/b[1].
               addNodes(node, getXpath(node), level, result);
          }
          catch (TransformerException ex) {
               throw new IllegalArgumentException(ex.getMessage());
          }
          return (result);
     }

     private void addNodes(Node node, String xpath, int level, Vector<NodeMapper> result)
     {
          if (node.getNodeType() == Node.ELEMENT_NODE) {
               NodeMapper nMapper = new NodeMapper();
               nMapper.setName(node.getNodeName());
               nMapper.setXpath(xpath);
               nMapper.setLevel(level);
               String value = "";
               NamedNodeMap attributes = node.getAttributes();
               Hashtable attMappers = new Hashtable();
               for (int i=0;i<attributes.getLength();i++) {
                    Node att = attributes.item(i);
                    // Attributes are keyed by name, and each path is the element path plus /@name,
                    // for example /a[1]/@id.
                    attMappers.put(att.getNodeName(), new AttributeMapper(att.getNodeName(), att.getNodeValue(), xpath+"/@"+att.getNodeName()));
               }
               if (!attMappers.isEmpty()) nMapper.setAttributes(attMappers);
               // Only direct text and CDATA children are joined, so text inside child elements
               // belongs to those children, and a whitespace-only value is never set.
               for (Node child=node.getFirstChild();child!=null;child=child.getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
                         value += child.getNodeValue();
               }
               if (!value.trim().equals("")) nMapper.setValue(value.trim());
               result.addElement(nMapper);
          }
          // Children are visited after their parent's record is added, which gives pre-order; each
          // child's path extends the parent's by one step and its level by one.
          for (Node child=node.getFirstChild();child!=null;child=child.getNextSibling()) {
               if (child.getNodeType() == Node.ELEMENT_NODE)
                    addNodes(child, xpath+getStep(child), level+1, result);
          }
     }

     // absolute xpath with a position on every step
     private String getXpath(Node node)
     {
          // Recursion stops at the document node, which adds an empty prefix, so a root element
          // named a gets /a[1].
          if (node.getNodeType() != Node.ELEMENT_NODE) return ("");
          return (getXpath(node.getParentNode())+getStep(node));
     }

     private String getStep(Node node)
     {
          int position = 1;
          // Only earlier siblings with the same name are counted; in <a><b/><c/><b/></a> the last
          // b passes c and one b, giving /b[2].
          for (Node sibling=node.getPreviousSibling();sibling!=null;sibling=sibling.getPreviousSibling()) {
               if (sibling.getNodeType() == Node.ELEMENT_NODE && sibling.getNodeName().equals(node.getNodeName()))
                    position++;
          }
          return ("/"+node.getNodeName()+"["+position+"]");
     }
}
