/*
 * Servlet that reads an XPath mapping file while it initializes and exposes the resulting
 * XpathMapper through getXpathMapper. The file path is the context's real path, the init parameter
 * cXPathFileName, and .xml. GET and POST do nothing beyond throwing ServletException when the init
 * hooks have not run. Errors are forwarded to this class's own cErrorPage.
 */
package com.torririx.framework.servlet.http;

import com.torririx.framework.exception.TorririxReadingException;
import com.torririx.framework.xpath.utility.XPathReader;
import com.torririx.framework.xpath.utility.XpathMapper;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XMLServlet extends HttpServlet {
	public String cXPathFileName = null;
	/**
	 * This instance field hides the static HttpServlet.cErrorPage. dispatchToErrorPage here reads
	 * this field, so changing the static has no effect on this class.
	 */
	public String cErrorPage = "/error.jsp";
	private XpathMapper xpathMapper = null;
	private boolean loadedOnStartup = false;

	public void dispatchToErrorPage(HttpServletRequest pRequest,
								HttpServletResponse pResponse,
								Object pObj
								) throws ServletException{
			
									invokeViewLogic(cErrorPage,pRequest,pResponse);
	}
	
	public String getInitParameter(String pParamName) {
    return super.getInitParameter(pParamName);
	}

	public void performDoGet(HttpServletRequest request, HttpServletResponse response)
			throws Throwable {
		// loadedOnStartup is set only by the userInit hooks. It is set before the mapping loads,
		// so it stays true even when loading fails.
		if(!loadedOnStartup)
			throw new ServletException("Servlet not loaded on startup");
	}

	public void performDoPost(HttpServletRequest request, HttpServletResponse response)
			throws Throwable {
		if(!loadedOnStartup)
			throw new ServletException("Servlet not loaded on startup");

	}


	public void userInit()           throws ServletException 
	{    
		loadedOnStartup = true;
			          
    // Example: real path /srv/app and parameter mappings give /srv/app/mappings.xml. The path is
    // built before the null check, so a missing parameter yields a path ending in null.xml, and
    // then the exception is thrown.
    cXPathFileName = getServletContext().getRealPath("")+"/"+getInitParameter("cXPathFileName")+".xml";           
       
    if(getInitParameter("cXPathFileName") != null) {
			loadXMLMappings();
     } else {
     	throw new ServletException("cXPathFileName not setted in init parameter!");
     }
	}

	/**
	 * Both hooks run during container init, so the file is read twice and the second XpathMapper
	 * replaces the first.
	 */
	public void userInit(ServletConfig pConfig) throws ServletException {	      
		loadedOnStartup = true;
            
		cXPathFileName = getServletContext().getRealPath("")+"/"+getInitParameter("cXPathFileName") +".xml";           
       
		if(getInitParameter("cXPathFileName") != null) {
			loadXMLMappings();
		} else {
			throw new ServletException("cXPathFileName not setted in init parameter!");
		}
	}
                        	
	private final void loadXMLMappings()
	throws ServletException {
		try {
			XPathReader reader = new XPathReader(cXPathFileName);
			xpathMapper=reader.read();                 
		}catch(TorririxReadingException e) {
			// The reader's failure becomes a ServletException that keeps only the message, which
			// fails servlet initialization.
			throw new ServletException(e.getMessage());                             
		}               
	}


	public XpathMapper getXpathMapper() {
		return xpathMapper;
	}

	
}
