/*
 * Holds the process-wide table from form field names to XPath expressions and turns a submitted
 * request into an XUpdate modification document. The single instance is created lazily by
 * getInstance and filled by the reader. getAXPathQuery then looks up each key as a request
 * parameter.
 */
package com.torririx.framework.xpath.utility;

import com.torririx.framework.util.XMLSolver;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * configuration object
 */
public class XpathMapper extends Hashtable {

     /**
      * STATIC MEMBERS
      */
     private static XpathMapper aThis = null;
     private static String aXPathQuery = null;

     /**
      * CONSTRUCTOR (private)
      */
     private XpathMapper() 
     {          
     }
     
     
     /**
      * METHODS
      */
     public static XpathMapper getInstance() 
     {
          // The first caller creates the instance, and every later call returns that same object.
          if (aThis == null) {
               aThis = new XpathMapper();
          }
          return (aThis);
     }
     
     
     public String getXPath(String key) 
     {
          return ((String)this.get(key));
     }
     
     public void setXPath(String key,String xPath) {
          this.put(key,xPath);
     }
     
     public String getAXPathQuery(HttpServletRequest req) 
     {
          String result = null;
          String openXML =
               "<xupdate:modifications version=\"1.0\""
               +" xmlns:xupdate=\"http://www.xmldb.org/xupdate\" >";
          String closeXML =
               "</xupdate:modifications>";
          String openTag =
               "<xupdate:update select=\"";
          String middleTag = "\">";
          String closeTag =
               "</xupdate:update>";
          // When the static query string is set, it is returned as is and the request is not
          // consulted. Otherwise one update element is built per key, in hash-table order.
          if (aXPathQuery==null){
               Enumeration enu = keys();
               result = openXML;
               while (enu.hasMoreElements()) {
                    String key = (String)enu.nextElement();
                    String xpath = getXPath(key);
                    String value = req.getParameter(key);
                    value = XMLSolver.escape(value); // XML escaping
                    if (value==null) value = "";
                    // For example, key reg_city_2 mapped to /a/city with parameter value Rome
                    // appends <xupdate:update select="/a/city">Rome</xupdate:update>. A null value
                    // after escaping is written as empty content.
                    result += (openTag+xpath+middleTag+value+closeTag);
               }
               result += closeXML;
               return result;
          }
          result = aXPathQuery;
          return result;
     }
}
