/*
 * Base servlet that routes every request and init call through final methods into subclass hooks.
 * doGet and doPost call performDoGet and performDoPost. Any Throwable they raise goes to
 * dispatchException, which tries the subclass error page and then falls back to an HTTP 500. The
 * init methods call the servlet superclass first and then the userInit hooks. Helper methods build
 * a text dump of headers and parameters, copy headers into Properties, and invalidate a session.
 */
package com.torririx.framework.servlet.http;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class  GenericHttpServlet  extends  javax.servlet.http.HttpServlet  {
	
	/**
	 * If forwarding to the error page throws anything, this sends a 500 instead. The object's
	 * toString becomes the message, or no message is sent when it is null. An IOException from
	 * sendError is swallowed, so no checked exception leaves this method.
	 */
	public final void dispatchException(HttpServletRequest pRequest,
										HttpServletResponse pResponse,
										Object pObj
										) {		
		try {
			this.dispatchToErrorPage(pRequest,pResponse,pObj);
		} catch(Exception e) {
			try {
				if(pObj==null) pResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				else pResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, pObj.toString());
			} catch(IOException ioe) {
				
			}
			
		}

	}

	/**
	 * pObj is the Throwable caught in doGet or doPost.
	 */
	public abstract void dispatchToErrorPage(HttpServletRequest pRequest,
										HttpServletResponse pResponse,
										Object pObj
									) throws ServletException;

		/**
		 * Final, so subclasses put their GET logic in performDoGet. Catching Throwable sends
		 * errors as well as exceptions to the error page instead of back to the container.
		 */
		public final void doGet(HttpServletRequest pRequest, HttpServletResponse pResponse)
			throws ServletException {
			try {
				performDoGet(pRequest,pResponse);
			} catch(Throwable e) {
				dispatchException(pRequest,pResponse,e);
			}
			
		}
		
		public abstract void performDoGet(HttpServletRequest pRequest, HttpServletResponse pResponse) 
			throws Throwable;
		
		public final void doPost(HttpServletRequest pRequest, HttpServletResponse pResponse)
			throws ServletException {
			try {
				performDoPost(pRequest,pResponse);
			} catch(Throwable e) {
				dispatchException(pRequest,pResponse,e);
			}
		}
		
		public abstract void performDoPost(HttpServletRequest pRequest, HttpServletResponse pResponse)
			throws Throwable;
	
		/**
		 * Returns two lines, the servlet name and the runtime class name, each ending with the
		 * platform line separator.
		 */
		public String getServletInfo() {
			String nl = System.getProperty("line.separator");
			StringBuffer result = new StringBuffer();
				result.append("Servlet Name: "+getServletName()+nl);
				result.append("Java Class Name: "+this.getClass().getName()+nl);
				
			
				
			return result.toString();			
		}
	/**
	 * Example: headers host=h and accept=a with parameter q=1 give {Header:
	 * {host=h,accept=a}Parameter: {q=1},isRequestedSessionIdValid=false}. There is no comma
	 * between the two blocks. Only the first value of a repeated parameter appears.
	 */
	public String getStreamInfo(HttpServletRequest pRequest,
								HttpServletResponse pResponse) 
		throws ServletException {

					
			StringBuffer result = new StringBuffer();
			String key = null;
			Enumeration e = pRequest.getHeaderNames();

			result.append("{");

			result.append("Header: {");
			// The first key is written without a comma and the rest are prefixed with one, so no
			// separator trails.
			if (e.hasMoreElements()) {
				key = (String)e.nextElement();
				result.append(key+"="+pRequest.getHeader(key));
			}
			while (e.hasMoreElements()) {
				key = (String)e.nextElement();
				result.append(","+key +"="+pRequest.getHeader(key));
			}
			
			
			

			result.append("}");
			e = pRequest.getParameterNames();
			result.append("Parameter: {");
			if (e.hasMoreElements()) {
				key = (String)e.nextElement();
				result.append(key+"="+pRequest.getParameter(key));
			}
			while (e.hasMoreElements()) {
				key = (String)e.nextElement();
				result.append(","+key +"="+pRequest.getParameter(key));
			}
			
			result.append("}");
		
			
				
			
			result.append(",isRequestedSessionIdValid="+pRequest.isRequestedSessionIdValid());

			result.append("}");
			return result.toString();
		}
		

		/**
		 * The standard GenericServlet.init(ServletConfig) calls init(). So when the container
		 * initializes this servlet, userInit() runs first and userInit(pConfig) runs after it.
		 */
		public final void init() throws ServletException {
			super.init();
			try {
			userInit();
			} catch(ServletException e) {
				throw e;
			}
		}

		public final void init(ServletConfig pConfig) throws ServletException {
			super.init(pConfig);
			try {
				userInit(pConfig);
			} catch(ServletException e) {
				throw e;
			}
		}

		public abstract void userInit()
			throws ServletException;
		
		public abstract void userInit(ServletConfig pConfig)
			throws ServletException;
			
	public void sessionInvalidate(HttpServletRequest pRequest) {

		// getSession(false) keeps this from creating a new session just to invalidate it.
		HttpSession session = pRequest.getSession(false);
		if (session != null) session.invalidate();
	}

	/**
	 * Copies each header name with the value from getHeader, so for a repeated header only its
	 * first value is kept.
	 */
	public Properties getHeader(HttpServletRequest pRequest) 
		throws ServletException{
		
			Properties result = new Properties();
			String key = null;
			Enumeration e = pRequest.getHeaderNames();

			while (e.hasMoreElements()) {
				key = (String)e.nextElement();
			
				result.setProperty(key,pRequest.getHeader(key));
			}
			
			return result;
	}

	public abstract void invokeViewLogic(String pURL, HttpServletRequest pRequest, HttpServletResponse pResponse)
		throws ServletException;

}
