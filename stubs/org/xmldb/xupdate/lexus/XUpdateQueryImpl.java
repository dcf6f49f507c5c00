/*
 * Stand-in for the Lexus XUpdate engine's org.xmldb.xupdate.lexus.XUpdateQueryImpl, which no
 * registry here serves. It applies the xupdate:update operations of an xupdate:modifications
 * document, selecting the nodes with xalan's XPathAPI: on an attribute it sets the value, on an
 * element it replaces the element's text and leaves its child elements in place. Any other
 * operation fails.
 */
package org.xmldb.xupdate.lexus;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmldb.common.xml.queries.XUpdateQuery;

public class XUpdateQueryImpl implements XUpdateQuery {

	private static final String cXUPDATE_NS = "http://www.xmldb.org/xupdate";

	private String aQuery = null;

	public void setQString(String pQuery) {
		aQuery = pQuery;
	}

	public void execute(Node pNode) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// external entities are not resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document modifications = factory.newDocumentBuilder().parse(new InputSource(new StringReader(aQuery)));

		for (Node op = modifications.getDocumentElement().getFirstChild(); op != null; op = op.getNextSibling()) {
			if (op.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (!cXUPDATE_NS.equals(op.getNamespaceURI()) || !"update".equals(op.getLocalName())) {
				throw new Exception("XUpdate operation not supported: " + op.getNodeName());
			}
			String text = op.getTextContent();
			NodeList targets = XPathAPI.selectNodeList(pNode, ((Element) op).getAttribute("select"));
			for (int i = 0; i < targets.getLength(); i++) {
				update(targets.item(i), text);
			}
		}
	}

	private void update(Node pTarget, String pText) {
		if (pTarget.getNodeType() == Node.ATTRIBUTE_NODE) {
			pTarget.setNodeValue(pText);
			return;
		}
		Node child = pTarget.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				pTarget.removeChild(child);
			}
			child = next;
		}
		if (pText.length() > 0) {
			pTarget.insertBefore(pTarget.getOwnerDocument().createTextNode(pText), pTarget.getFirstChild());
		}
	}
}
