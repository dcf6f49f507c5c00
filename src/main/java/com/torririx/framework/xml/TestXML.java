/*
 * Demonstrates building an RDF document with dom4j: the rdf:RDF root gets one namespace
 * declaration per entry of the prefix map, a skos:Concept child is added, and XPath queries locate
 * both, with results printed to standard output.
 */
package com.torririx.framework.xml;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;

public class TestXML {

	public TestXML() {
		super();
		
	}
	
	public static void main(String[] args) {
		try {

			Hashtable<String, String> mapSKOS=new Hashtable<String, String>();
			mapSKOS.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
			mapSKOS.put("skos", "http://www.w3.org/2008/05/skos#");
			// The empty prefix becomes the default namespace declaration on the root.
			mapSKOS.put("", "http://vendor.example/ontologie/luce#");
			mapSKOS.put("owl", "http://www.w3.org/2002/07/owl#");
			mapSKOS.put("xsd", "http://www.w3.org/2001/XMLSchema#");
			mapSKOS.put("rdfs", "http://www.w3.org/2000/01/rdf-schema#");
			mapSKOS.put("base", "http://vendor.example/ontologie/luce");
			DocumentFactory factory=new DocumentFactory();
			Document dom4JDocument = null;
			// The factory receives the prefix map for resolving prefixes in XPath expressions.
			factory.setXPathNamespaceURIs(mapSKOS);
			dom4JDocument=factory.createDocument();

			dom4JDocument.addElement("rdf:RDF");
			Iterator<?> iterator = mapSKOS.entrySet().iterator();
	        while (iterator.hasNext()) {
	            Map.Entry pairs = (Map.Entry)iterator.next();
	            dom4JDocument.getRootElement().add(Namespace.get((String) pairs.getKey(), (String) pairs.getValue()));
	        }
	        
			// Serialising and reparsing turns the written xmlns attributes into namespace
			// bindings, so the parsed element names carry their declared namespace URIs.
			dom4JDocument = DocumentHelper.parseText(dom4JDocument.asXML());
			Element newNode=DocumentHelper.createElement("skos:Concept");
			System.out.println("1 "+dom4JDocument.getRootElement());
			System.out.println("2 "+dom4JDocument.selectSingleNode("/rdf:RDF"));
			dom4JDocument.getRootElement().add(newNode);
			// Reparsed again so the newly added skos:Concept picks up the skos namespace declared
			// on the root.
			dom4JDocument = DocumentHelper.parseText(dom4JDocument.asXML());
			System.out.println("3 "+dom4JDocument.selectSingleNode("/rdf:RDF/skos:Concept"));
			
			System.out.println(dom4JDocument.asXML());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
