/*
 * Runs TestXML.main with standard output captured in UTF-8 and checks that the printed text names
 * dom4j elements from the rdf and skos namespaces and the skos namespace declaration.
 */
package com.torririx.framework.xml;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class TestXMLTest {

	@Test
	void mainQueriesTheNamespacedDocument() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			TestXML.main(new String[0]);
		} finally {
			// Restoring the console in finally keeps later output visible even if main throws.
			System.setOut(console);
		}
		String printed = out.toString("UTF-8");
		assertTrue(printed.contains("2 org.dom4j.tree.DefaultElement"), printed);
		assertTrue(printed.contains("[Element: <rdf:RDF uri: http://www.w3.org/1999/02/22-rdf-syntax-ns#"), printed);
		assertTrue(printed.contains("3 org.dom4j.tree.DefaultElement"), printed);
		assertTrue(printed.contains("[Element: <skos:Concept uri: http://www.w3.org/2008/05/skos#"), printed);
		assertTrue(printed.contains("xmlns:skos=\"http://www.w3.org/2008/05/skos#\""), printed);
	}
}
