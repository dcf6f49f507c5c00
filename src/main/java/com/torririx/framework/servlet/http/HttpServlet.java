/*
 * Concrete default for GenericHttpServlet. The request and init hooks do nothing, so GET and POST
 * return an empty response unless a subclass overrides them. Errors are forwarded to the path in
 * the static cErrorPage.
 */
package com.torririx.framework.servlet.http;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpServlet  extends  GenericHttpServlet  {
	/**
	 * Static and not final, so assigning it changes the error page for every servlet that uses
	 * this class's dispatchToErrorPage.
	 */
	public static  String cErrorPage = "/error.jsp";
	public void dispatchToErrorPage(HttpServletRequest pRequest,
								HttpServletResponse pResponse,
								Object pObj
								) throws ServletException{
									

		invokeViewLogic(cErrorPage,pRequest,pResponse);
		
		
									

	}   									


	public void userInit()
		throws ServletException {}
		
	public void userInit(ServletConfig pConfig)
		throws ServletException {}
	public void performDoGet(HttpServletRequest pRequest, HttpServletResponse pResponse)
		throws Throwable {}
		
	public void performDoPost(HttpServletRequest request, HttpServletResponse response)
		throws Throwable {}

	public void invokeViewLogic(String pURL, HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException {
		try{
			
			
		  RequestDispatcher rd = getServletContext().getRequestDispatcher(pURL);
		  // forward hands the request to the target path. An IOException is rewrapped as a
		  // ServletException that keeps only its toString text.
		  rd.forward(pRequest,pResponse);
		}catch(IOException e){
		  throw new ServletException(e.toString());
		}
	}
	
}
