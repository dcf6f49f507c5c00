/*
 * Runs a small web editor for one XML document inside embedded Jetty. main copies
 * example/archive.xml into target/example, writes mapping.xml there from the document's node
 * mappings, and mounts one FormEditor servlet at the root, configured to load that mapping from
 * the resource base. GET renders a tree view when a tree parameter is present, and otherwise a
 * form built from freshly computed mappings. POST turns the submitted form into an update query
 * through the servlet's XPath mapper, applies it to the document, rewrites the file and answers
 * with the refreshed form. The working copy under target/example is the state that all requests
 * share.
 */
import com.torririx.framework.servlet.http.XMLServlet;
import com.torririx.framework.xmldb.XmlDbUpdate;
import com.torririx.framework.xpath.XPathBuilder;
import com.torririx.framework.xpath.utility.HTMLThreeWriter;
import com.torririx.framework.xpath.utility.HTMLViewer;
import com.torririx.framework.xpath.utility.MappingWriter;

import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The form editor: an XMLServlet over example/archive.xml, in embedded Jetty.
 * GET shows the document as a form, GET ?tree as a tree, POST saves the form into the document.
 */
public class FormEditor extends XMLServlet {

	static final File cHome = new File("target/example");
	static final File cDocument = new File(cHome, "archive.xml");

	/**
	 * Builds a new XPathBuilder over the current file on every call, so a form rendered after a
	 * save shows the saved content rather than what was read at startup.
	 */
	static Vector mappings() {
		XPathBuilder builder = new XPathBuilder(cDocument.getPath());
		builder.getNodesDescriptor("/");
		return builder.getNodesMappingV();
	}

	public void performDoGet(HttpServletRequest request, HttpServletResponse response) throws Throwable {
		super.performDoGet(request, response);
		response.setContentType("text/html");
		// Only the presence of the parameter matters: a bare ?tree gives an empty string, not
		// null, and still selects the tree view.
		if (request.getParameter("tree") != null) {
			new HTMLThreeWriter(cDocument.getPath()).printThree(new PrintStream(response.getOutputStream(), true));
		} else {
			HTMLViewer.write(mappings(), response.getOutputStream());
		}
	}

	/**
	 * Synchronized because each post reads the document, updates it and rewrites the whole file;
	 * two interleaved posts could otherwise each start from the old content, and the later write
	 * would drop the earlier change.
	 */
	public synchronized void performDoPost(HttpServletRequest request, HttpServletResponse response) throws Throwable {
		super.performDoPost(request, response);
		String xupdate = getXpathMapper().getAXPathQuery(request);
		String updated = new XmlDbUpdate(cDocument.getPath(), xupdate, "/*").update();
		// Replaces the entire file with the updated text, encoded as ISO-8859-1.
		Files.write(cDocument.toPath(), updated.getBytes("ISO-8859-1"));
		response.setContentType("text/html");
		HTMLViewer.write(mappings(), response.getOutputStream());
	}

	public static void main(String[] args) throws Exception {
		// Defaults to port 8080; a non-numeric first argument stops startup with
		// NumberFormatException.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		cHome.mkdirs();
		// REPLACE_EXISTING resets the working copy from the source on each start, discarding edits
		// from a previous run.
		Files.copy(Paths.get("example/archive.xml"), cDocument.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Must precede server start, since the holder below names this file through cXPathFileName
		// as mapping, resolved against the cHome resource base.
		MappingWriter.write(mappings(), new File(cHome, "mapping.xml").getPath());

		Server server = new Server(new InetSocketAddress("localhost", port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setResourceBase(cHome.getPath());
		ServletHolder holder = new ServletHolder(new FormEditor());
		holder.setInitParameter("cXPathFileName", "mapping");
		context.addServlet(holder, "/");
		server.setHandler(context);
		server.start();
		System.out.println("Form editor: http://localhost:" + port + "/ (the tree: /?tree)");
		server.join();
	}
}
