/*
 * Tests that PropertiesManager caches each file's Properties until reload and writes new keys back
 * to the file, and that PropertyReader loads a named file from the classpath root.
 */
package com.torririx.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesTest {

	@TempDir
	Path dir;

	@Test
	void propertiesManagerLoadsSavesAndReloads() throws Exception {
		String file = Files.writeString(dir.resolve("app.properties"), "a=1\n").toString();
		PropertiesManager manager = PropertiesManager.getInstance();
		assertEquals("1", manager.getProperty(manager.getProperties(file), "a"));
		manager.put(file, "b", "2");
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			saved.load(in);
		}
		assertEquals("2", saved.getProperty("b"));

		Files.writeString(dir.resolve("app.properties"), "a=3\n");
		// The file now says a=3, but the cached Properties still give 1 until reload.
		assertEquals("1", manager.getProperties(file).getProperty("a"));
		manager.reload(file);
		assertEquals("3", manager.getProperties(file).getProperty("a"));
		// The rewritten file dropped b, and getProperty throws NullPointerException for a missing
		// key.
		assertThrows(NullPointerException.class, () -> manager.getProperty(manager.getProperties(file), "b"));
	}

	@Test
	void propertyReaderReadsFromTheClasspathRoot() throws Exception {
		assertEquals("hello", new PropertyReader().readProperties("reader.properties").getProperty("greeting"));
	}
}
