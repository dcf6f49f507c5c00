/*
 * Tests StreamManager's byte reading, file writing and size and extension checks, and
 * HttpFileTester's probe of a url. The HTTP case uses the JDK's built-in server on a free port,
 * which answers 200 for one path and 404 for every other, so the tester should report true only
 * for that path and false for a 404 or an unparsable url.
 */
package com.torririx.framework.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class StreamTest {

	@TempDir
	Path dir;

	@Test
	void streamManagerReadsWritesAndChecks() throws Exception {
		byte[] bytes = { 1, 2, 3, 4 };
		StreamManager manager = new StreamManager();
		assertArrayEquals(bytes, manager.getBytesFromFile(new ByteArrayInputStream(bytes)));
		// available() counts only the first part of a sequence
		assertArrayEquals(bytes, manager.getBytesFromFile(new SequenceInputStream(
				new ByteArrayInputStream(new byte[] { 1, 2 }), new ByteArrayInputStream(new byte[] { 3, 4 }))));
		manager.writeFile(bytes, dir.resolve("out.bin").toString());
		assertArrayEquals(bytes, Files.readAllBytes(dir.resolve("out.bin")));
		// 1000 must pass while 0 and 900000 fail, so both a lower and an upper bound are
		// exercised.
		assertTrue(StreamManager.controlSize(1000));
		assertFalse(StreamManager.controlSize(0));
		assertFalse(StreamManager.controlSize(900000));
		// The extension check ignores case: JPG passes, png does not.
		assertTrue(StreamManager.controlFormat("photo.JPG"));
		assertFalse(StreamManager.controlFormat("photo.png"));
	}

	@Test
	void httpFileTesterTellsWhetherAUrlAnswers() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			boolean present = exchange.getRequestURI().getPath().equals("/0051.jpg");
			// A length of -1 means no body, so the response ends after the headers.
			exchange.sendResponseHeaders(present ? 200 : 404, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			assertTrue(HttpFileTester.test(base + "/0051.jpg"));
			assertFalse(HttpFileTester.test(base + "/missing.jpg"));
			assertFalse(HttpFileTester.test("not a url"));
		} finally {
			server.stop(0);
		}
	}
}
