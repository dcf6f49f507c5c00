/*
 * Runs an XMLServlet subclass in embedded Jetty to check its request handling end to end. The
 * cXPathFileName init parameter names mapping.xml in the resource base without its extension, and
 * must give the XPath for reg_title_1. A client that keeps cookies checks header, parameter and
 * session reporting, session invalidation and form posts, and that failures forwarded explicitly
 * or thrown from GET or POST end on the /error.jsp page. When the error page field is set to
 * another value, the failure must come back as a 500 response whose body still carries the
 * message.
 */
package com.torririx.framework.servlet.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torririx.framework.xpath.utility.XpathMapper;

class XMLServletTest {

	/**
	 * Query parameters choose the behaviour: fail forwards through dispatchException, throw raises
	 * an exception for the base class to handle, login creates a session and logout invalidates
	 * it; otherwise GET prints the mapped XPath, the X-Test header and the stream info.
	 */
	public static class FormServlet extends XMLServlet {
		public void performDoGet(HttpServletRequest request, HttpServletResponse response) throws Throwable {
			super.performDoGet(request, response);
			if (request.getParameter("fail") != null) {
				dispatchException(request, response, "broken form");
				// Returns at once, so nothing is written after the forward.
				return;
			}
			if (request.getParameter("throw") != null) {
				throw new IllegalStateException("thrown");
			}
			if (request.getParameter("login") != null) {
				request.getSession(true);
			}
			if (request.getParameter("logout") != null) {
				sessionInvalidate(request);
			}
			response.getWriter().print("get " + getXpathMapper().getXPath("reg_title_1") + " "
					+ getHeader(request).getProperty("X-Test") + " " + getStreamInfo(request, response));
		}

		public void performDoPost(HttpServletRequest request, HttpServletResponse response) throws Throwable {
			super.performDoPost(request, response);
			if (request.getParameter("throw") != null) {
				throw new IllegalStateException("thrown");
			}
			response.getWriter().print("post " + request.getParameter("reg_title_1"));
		}
	}

	public static class ErrorPage extends javax.servlet.http.HttpServlet {
		protected void service(HttpServletRequest request, HttpServletResponse response)
				throws java.io.IOException {
			response.getWriter().print("error page");
		}
	}

	@TempDir
	Path dir;

	@Test
	void xmlServletRunsInJetty() throws Exception {
		// The mapper is a singleton shared across tests; clearing it keeps mappings loaded
		// elsewhere from answering for this one.
		XpathMapper.getInstance().clear();
		Files.writeString(dir.resolve("mapping.xml"), "<xpath-mapping>"
				+ "<id-request name=\"reg_title_1\">/archive[1]/title[1]</id-request></xpath-mapping>");
		FormServlet servlet = new FormServlet();
		Server server = new Server(new InetSocketAddress("localhost", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setResourceBase(dir.toString());
		ServletHolder holder = new ServletHolder(servlet);
		holder.setInitParameter("cXPathFileName", "mapping");
		context.addServlet(holder, "/form");
		// Mapped at /error.jsp, the page the failure requests below are expected to end on.
		context.addServlet(new ServletHolder(new ErrorPage()), "/error.jsp");
		server.setHandler(context);
		server.start();
		try {
			String url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/form";
			// The CookieManager keeps the session cookie, so later requests carry the session that
			// ?login=1 created.
			HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

			HttpResponse<String> get = client.send(HttpRequest.newBuilder(URI.create(url + "?login=1"))
					.header("X-Test", "yes").build(), HttpResponse.BodyHandlers.ofString());
			// The stream info must begin with the request headers and also list the query
			// parameters.
			assertTrue(get.body().startsWith("get /archive[1]/title[1] yes {Header: {"), get.body());
			assertTrue(get.body().contains("Parameter: {login=1}"), get.body());

			String valid = client.send(HttpRequest.newBuilder(URI.create(url)).build(),
					HttpResponse.BodyHandlers.ofString()).body();
			// The cookie from the login request names a valid session; after ?logout=1 the same
			// cookie names an invalidated one.
			assertTrue(valid.endsWith(",isRequestedSessionIdValid=true}"), valid);
			client.send(HttpRequest.newBuilder(URI.create(url + "?logout=1")).build(),
					HttpResponse.BodyHandlers.ofString());
			String invalid = client.send(HttpRequest.newBuilder(URI.create(url)).build(),
					HttpResponse.BodyHandlers.ofString()).body();
			assertTrue(invalid.endsWith(",isRequestedSessionIdValid=false}"), invalid);

			HttpResponse<String> post = client.send(HttpRequest.newBuilder(URI.create(url))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString("reg_title_1=New")).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals("post New", post.body());

			HttpResponse<String> forwarded = client.send(HttpRequest.newBuilder(URI.create(url + "?fail=1")).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals("error page", forwarded.body());
			assertEquals("error page", client.send(HttpRequest.newBuilder(URI.create(url + "?throw=1")).build(),
					HttpResponse.BodyHandlers.ofString()).body());
			// A POST that throws must end on the error page just as a GET does.
			assertEquals("error page", client.send(HttpRequest.newBuilder(URI.create(url + "?throw=1"))
					.POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).body());

			// cErrorPage is set directly on the running servlet; with no error page behind this
			// value, the failure must come back as 500 with the message in the body.
			servlet.cErrorPage = "no-dispatcher";
			HttpResponse<String> failed = client.send(HttpRequest.newBuilder(URI.create(url + "?fail=1")).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals(500, failed.statusCode());
			assertTrue(failed.body().contains("broken form"), failed.body());
		} finally {
			server.stop();
		}
	}
}
