/*
 * Tests string helpers on worked examples: whole-word replacement with and without case,
 * highlighting, zero padding, capitalizing, whitespace collapsing, HTML tag removal, escaped
 * splitting, key-value splitting and XML escaping.
 */
package com.torririx.framework.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TextTest {

	@Test
	void stringUtility() {
		// Case is ignored and quotes count as word boundaries, but cats is not the whole word cat,
		// so it is kept.
		assertEquals("the dog, the dog \"cat\" cats",
				StringUtility.replaceAllWholeWord("the cat, the Cat \"cat\" cats", "cat", "dog"));
		assertEquals("the dog, the Cat \"cat\"",
				StringUtility.replaceAllWholeWordMatchCase("the cat, the Cat \"cat\"", "cat", "dog"));
		// The capitalized Pippo is wrapped with its own case kept, while the quoted pippo is left
		// as is.
		assertEquals("<b>Pippo</b> pluto \"pippo\"",
				StringUtility.highLightString("Pippo pluto \"pippo\"", "pippo", "<b>", "</b>"));
		assertEquals("<b>pippo</b> pluto <b>paperino</b>", StringUtility.highLightString("pippo pluto paperino",
				new String[] { "pippo", "paperino" }, "<b>", "</b>"));
		assertEquals("00042", StringUtility.fillZero("42", 5));
		assertEquals("", StringUtility.fillZero("", 3));
		assertEquals("Roma", StringUtility.capitalize("roma"));
		assertEquals(" ", StringUtility.capitalize(" "));
		assertNull(StringUtility.capitalize(null));
		assertEquals("a b", StringUtility.trimAll("  a    b  "));
		assertEquals("a b\n c", StringUtility.trimAll("a  b \n c "));
		// Only the b tags go; the unknown foo tag stays.
		assertEquals("bold <foo>x</foo>", StringUtility.deleteHTMLTag("<b>bold</b> <foo>x</foo>", ""));
	}

	@Test
	void stringUtility1_4() {
		// The input a,b\,c,d\\e splits at unescaped commas: \, keeps a comma and \\ yields one
		// backslash.
		assertArrayEquals(new String[] { "a", "b,c", "d\\e" }, StringUtility1_4.split("a,b\\,c,d\\\\e", ',', '\\'));
		assertArrayEquals(new String[] { "a", "b", "c" }, StringUtility1_4.split2("a::b::c", "::"));
		assertEquals("a+b+c", StringUtility1_4.replaceAll("a-b-c", "-", "+"));
		assertEquals("abc", StringUtility1_4.replaceAll("abc", "-", "+"));
		assertEquals("a b", StringUtility1_4.internalTrim("  a \t  b "));
		assertEquals("", StringUtility1_4.internalTrim(null));
	}

	@Test
	void stringPairTokenizerAndXmlSolver() {
		StringPairTokenizer one = new StringPairTokenizer(" key = value ", "=");
		assertEquals("key", one.getKey());
		assertEquals("value", one.getValue());
		// Only the first = splits, so the value keeps its own = signs.
		StringPairTokenizer several = new StringPairTokenizer("url=jdbc:h2:mem:x;MODE=DB2", "=");
		assertEquals("url", several.getKey());
		assertEquals("jdbc:h2:mem:x;MODE=DB2", several.getValue());
		assertThrows(IllegalArgumentException.class, () -> new StringPairTokenizer("novalue", "="));

		assertEquals("a&amp;b", XMLSolver.escape("a&b"));
		assertEquals("", XMLSolver.escape(null));
		// Here ';' is followed by the given string, so x;y becomes x;#y.
		assertEquals("x;#y", XMLSolver.escape("x;y", ';', "#"));
	}
}
