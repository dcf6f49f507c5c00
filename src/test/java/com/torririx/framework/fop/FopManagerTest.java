/*
 * Tests FopManager converting XML through an XSL-FO stylesheet, both to files and into a servlet
 * response. The single-page A4 stylesheet prints /note/text, so PDF output is checked by its %PDF
 * header and plain-text output by the note's text. A broken stylesheet is expected to surface as
 * TransformerException from the file API and as ServletException from the stream API. The servlet
 * case serves PdfServlet from embedded Jetty on a free port and fetches it with the JDK HTTP
 * client.
 */
package com.torririx.framework.fop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerException;

import org.apache.fop.apps.MimeConstants;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FopManagerTest {

	static final String XSLT = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
			+ " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><xsl:template match=\"/\">"
			+ "<fo:root><fo:layout-master-set><fo:simple-page-master master-name=\"A4\" page-height=\"29.7cm\""
			+ " page-width=\"21cm\" margin=\"2cm\"><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
			+ "<fo:page-sequence master-reference=\"A4\"><fo:flow flow-name=\"xsl-region-body\">"
			+ "<fo:block><xsl:value-of select=\"/note/text\"/></fo:block></fo:flow></fo:page-sequence></fo:root>"
			+ "</xsl:template></xsl:stylesheet>";

	/**
	 * Static so that the nested PdfServlet, which has no test instance, can reach the files; JUnit
	 * gives a static temp directory one value for the whole class.
	 */
	@TempDir
	static Path dir;

	@Test
	void convertsToFiles() throws Exception {
		File xml = Files.writeString(dir.resolve("note.xml"), "<note><text>Hello FOP</text></note>").toFile();
		File xslt = Files.writeString(dir.resolve("note.xsl"), XSLT).toFile();
		File pdf = dir.resolve("note.pdf").toFile();
		// The mime string and the matching FOP output constant go together; here the third
		// constructor argument is the file that receives the output.
		new FopManager(xml, xslt, pdf).convertXML("application/pdf", MimeConstants.MIME_PDF);
		// ISO-8859-1 maps each byte to one char, so binary PDF data can be checked with
		// startsWith.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		File txt = dir.resolve("note.txt").toFile();
		new FopManager(xml, xslt, txt).convertXML("text/plain", MimeConstants.MIME_PLAIN_TEXT);
		assertTrue(Files.readString(txt.toPath()).contains("Hello FOP"));

		// An unterminated stylesheet element that cannot be parsed.
		File broken = Files.writeString(dir.resolve("broken.xsl"), "<xsl:stylesheet").toFile();
		assertThrows(TransformerException.class,
				() -> new FopManager(xml, broken, pdf).convertXML("application/pdf", MimeConstants.MIME_PDF));
		// The stream-based convert is expected to report the same parse failure wrapped in
		// ServletException.
		assertThrows(ServletException.class, () -> new FopManager().convert(new FileInputStream(xml),
				new FileInputStream(broken), new ByteArrayOutputStream(), MimeConstants.MIME_PDF));
	}

	public static class PdfServlet extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException {
			try {
				// The two-file constructor has no output file; the output goes to the response
				// passed to convertXML, which must then carry Content-Type application/pdf.
				new FopManager(dir.resolve("note.xml").toFile(), dir.resolve("note.xsl").toFile())
						.convertXML("application/pdf", MimeConstants.MIME_PDF, response);
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	@Test
	void convertsIntoAServletResponse() throws Exception {
		// The inputs are rewritten here because test order is not fixed, and this test may run
		// before convertsToFiles creates them.
		Files.writeString(dir.resolve("note.xml"), "<note><text>Hello FOP</text></note>");
		Files.writeString(dir.resolve("note.xsl"), XSLT);
		// Port 0 binds a free port, read back later from the first connector.
		Server server = new Server(new InetSocketAddress("localhost", 0));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new PdfServlet()), "/pdf");
		server.setHandler(context);
		server.start();
		try {
			HttpResponse<byte[]> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
					"http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/pdf"))
					.build(), HttpResponse.BodyHandlers.ofByteArray());
			assertEquals(200, response.statusCode());
			assertEquals("application/pdf", response.headers().firstValue("Content-Type").get());
			assertTrue(new String(response.body(), "ISO-8859-1").startsWith("%PDF"));
		} finally {
			server.stop();
		}
	}
}
