/*
 * Tests XPathBuilder's node listing and the outputs built on it: MappingWriter writes a
 * name-to-XPath file that XPathReader reads back, HTMLViewer writes form inputs whose names must
 * all be mapping keys, and HTMLThreeWriter prints tree HTML whose BLOCKQUOTE and DIV tags must
 * nest properly.
 */
package com.torririx.framework.xpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torririx.framework.xpath.utility.AttributeMapper;
import com.torririx.framework.xpath.utility.HTMLThreeWriter;
import com.torririx.framework.xpath.utility.HTMLViewer;
import com.torririx.framework.xpath.utility.MappingWriter;
import com.torririx.framework.xpath.utility.NodeMapper;
import com.torririx.framework.xpath.utility.XPathReader;
import com.torririx.framework.xpath.utility.XpathMapper;

class XPathBuilderTest {

	/**
	 * The title's padding and its non-ASCII letter check trimming and encoding.
	 */
	static final String DOC = "<archive><item id=\"a\"><title> Città </title></item><item id=\"b\"/></archive>";

	@TempDir
	Path dir;

	@Test
	void mappingWriterAndViewerShareTheXpaths() throws Exception {
		XPathBuilder builder = new XPathBuilder(new ByteArrayInputStream(DOC.getBytes("UTF-8")));
		builder.getNodesDescriptor("/");
		Vector nodes = builder.getNodesMappingV();
		// Elements with only child elements have a null value, and every step of an XPath carries
		// a position index.
		String[][] expected = { { "archive", null, "/archive[1]" }, { "item", null, "/archive[1]/item[1]" },
				{ "title", "Città", "/archive[1]/item[1]/title[1]" }, { "item", null, "/archive[1]/item[2]" } };
		assertEquals(4, nodes.size());
		for (int i = 0; i < expected.length; i++) {
			NodeMapper node = (NodeMapper) nodes.get(i);
			assertEquals(expected[i][0], node.getName());
			assertEquals(expected[i][1], node.getValue());
			assertEquals(expected[i][2], node.getXpath());
		}
		assertNull(((NodeMapper) nodes.get(0)).getAttributes());
		AttributeMapper id = (AttributeMapper) ((NodeMapper) nodes.get(3)).getAttributes().get("id");
		assertEquals("b", id.getValue());
		assertEquals("/archive[1]/item[2]/@id", id.getXpath());

		MappingWriter.write(nodes, dir.resolve("mapping.xml").toString());
		XpathMapper.getInstance().clear();
		XpathMapper mapper = new XPathReader(dir.resolve("mapping.xml").toString()).read();
		// Six entries: four elements plus the id attribute of each item.
		assertEquals(6, mapper.size());
		assertEquals("/archive[1]/item[1]/title[1]", mapper.getXPath("reg_title_2"));
		// Names are reg_, then the node or attribute name, then the node's position in the list
		// from 0: title is node 2, and item[2], node 3, owns id.
		assertEquals("/archive[1]/item[2]/@id", mapper.getXPath("reg_id_3"));

		ByteArrayOutputStream html = new ByteArrayOutputStream();
		HTMLViewer.write(nodes, html);
		// Decoding as ISO-8859-1 matches Città only if the viewer writes à as one byte of that
		// charset.
		Matcher inputs = Pattern.compile("name=\"(reg_[^\"]+)\" value=\"([^\"]*)\"").matcher(html.toString("ISO-8859-1"));
		int count = 0;
		while (inputs.find()) {
			count++;
			assertTrue(mapper.containsKey(inputs.group(1)), inputs.group(1));
		}
		// Each input is a mapping key and the counts agree, tying the form to the mapping.
		assertEquals(mapper.size(), count);
		assertTrue(html.toString("ISO-8859-1").contains("name=\"reg_title_2\" value=\"Città\""));
		assertTrue(html.toString("ISO-8859-1").contains("name=\"reg_id_1\" value=\"a\""));
	}

	/**
	 * Pushes each opening BLOCKQUOTE or DIV and requires each closing tag to match the last one
	 * still open; a close with nothing open gets null from poll and fails, and anything left open
	 * fails at the end.
	 */
	static void assertBalanced(String html) {
		Deque<String> open = new ArrayDeque<String>();
		Matcher tags = Pattern.compile("<(/?)(BLOCKQUOTE|DIV)\\b").matcher(html);
		while (tags.find()) {
			if (tags.group(1).isEmpty()) {
				open.push(tags.group(2));
			} else {
				assertEquals(tags.group(2), open.poll(), html);
			}
		}
		assertTrue(open.isEmpty(), html);
	}

	@Test
	void treeOutputsAreBalanced() throws Exception {
		Path file = Files.writeString(dir.resolve("doc.xml"), DOC);
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		new HTMLThreeWriter(file.toString()).printThree(new PrintStream(printed, true, "UTF-8"));
		StringWriter written = new StringWriter();
		// The same tree is built from a path to a PrintStream and from a stream to a Writer.
		new HTMLThreeWriter(new ByteArrayInputStream(DOC.getBytes("UTF-8"))).printPDFThree(written);
		for (String html : new String[] { printed.toString("UTF-8"), written.toString() }) {
			assertBalanced(html);
			for (String name : new String[] { ">archive<", ">item<", ">title<" }) {
				assertTrue(html.contains(name), name);
			}
		}
		assertTrue(printed.toString("UTF-8").contains(">Città<"));
		assertTrue(written.toString().contains("name=\"reg_three_id_3\""));
	}
}
