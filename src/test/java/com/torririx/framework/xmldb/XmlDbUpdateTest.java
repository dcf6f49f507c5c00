/*
 * Tests XmlDbUpdate applying an XUpdate document to an XML file and returning the result, with a
 * hand-written query and with one that XPathReader builds from a mapping file and request
 * parameters.
 */
package com.torririx.framework.xmldb;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torririx.framework.xpath.utility.XPathReader;
import com.torririx.framework.xpath.utility.XpathMapper;

class XmlDbUpdateTest {

	/**
	 * The item holds the text old between its title and note, so a change to the item's own text
	 * can be told apart from its child elements.
	 */
	static final String DOC = "<archive><item id=\"a\"><title>First</title>old<note>kept</note></item></archive>";
	static final String OPEN = "<xupdate:modifications version=\"1.0\" xmlns:xupdate=\"http://www.xmldb.org/xupdate\">";

	@TempDir
	Path dir;

	@Test
	void updatesElementsAndAttributes() throws Exception {
		Path doc = Files.writeString(dir.resolve("doc.xml"), DOC);
		String result = new XmlDbUpdate(doc.toString(), OPEN
				+ "<xupdate:update select=\"/archive[1]/item[1]/title[1]\">Second</xupdate:update>"
				+ "<xupdate:update select=\"/archive[1]/item[1]/@id\">z</xupdate:update>"
				+ "<xupdate:update select=\"/archive[1]/item[1]\">new</xupdate:update>"
				+ "</xupdate:modifications>", "/archive").update();
		// The new item text comes before the title, and the note child survives.
		assertTrue(result.contains("<item id=\"z\">new<title>Second</title>"), result);
		assertTrue(result.contains("<note>kept</note>"), result);

		// Only update operations are applied; a remove must fail with a message naming it.
		Exception remove = assertThrows(Exception.class, () -> new XmlDbUpdate(doc.toString(), OPEN
				+ "<xupdate:remove select=\"/archive[1]/item[1]\"/></xupdate:modifications>", "/archive").update());
		assertTrue(remove.getMessage().contains("remove"), remove.getMessage());
	}

	@Test
	void appliesTheXUpdateOfAFormRequest() throws Exception {
		Path doc = Files.writeString(dir.resolve("doc.xml"), DOC);
		Path mapping = Files.writeString(dir.resolve("mapping.xml"), "<xpath-mapping>"
				+ "<id-request name=\"reg_item_1\">/archive[1]/item[1]</id-request>"
				+ "<id-request name=\"reg_id_1\">/archive[1]/item[1]/@id</id-request>"
				+ "<id-request name=\"reg_title_2\">/archive[1]/item[1]/title[1]</id-request>"
				+ "</xpath-mapping>");
		Map<String, String> parameters = Map.of("reg_id_1", "q&a", "reg_title_2", "Edited");
		// The request answers every call with the parameter named by its first argument, and null
		// for names not in the map, such as reg_item_1.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> parameters.get(args[0]));
		// XpathMapper is a singleton, so mappings read by other tests are cleared first.
		XpathMapper.getInstance().clear();
		String xupdate = new XPathReader(mapping.toString()).read().getAXPathQuery(request);
		String result = new XmlDbUpdate(doc.toString(), xupdate, "/archive").update();
		// Whitespace between tags is dropped before comparing; q&a must come out escaped, and the
		// item's text old is gone.
		assertTrue(result.replaceAll(">\\s+<", "><")
				.contains("<item id=\"q&amp;a\"><title>Edited</title><note>kept</note></item>"), result);
	}
}
