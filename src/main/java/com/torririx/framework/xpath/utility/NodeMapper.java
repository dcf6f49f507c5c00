/*
 * Holds what is known about one element: its name, text value, XPath, nesting level and an
 * optional table of attributes. The form and mapping writers read these values back.
 */
package com.torririx.framework.xpath.utility;

import java.util.Hashtable;

public class NodeMapper {

     private String name = null;
     private String value = null;
     private String xPath = null;
     private int level = 0;
     /**
      * Stays null until setAttributes or the first putAttribute call. Every writer checks for null
      * before iterating.
      */
     private Hashtable attributes = null;
     
     public Hashtable getAttributes() {
          return (this.attributes);
     }
     
     public String getName() {
          return (this.name);
     }
     
     public String getValue() {
          return (this.value);
     }
     
     public String getXpath() {
          return (this.xPath);
     }
     
     public void putAttribute(String key,String value) {
          // The table is created lazily on first use, and a repeated key replaces the earlier
          // value.
          if (attributes == null) this.attributes = new Hashtable();
          attributes.put(key,value);
     }
     
     public void setName(String name) {
          this.name = name;
     }
     
     public void setValue(String value) {
          this.value = value;
     }
     
     public void setXpath(String xPath) {
          this.xPath = xPath;
     }
     
     public void setAttributes(Hashtable attributes) {
          this.attributes = attributes;
     }

     public int getLevel() {
          return level;
     }

     public void setLevel(int level) {
          this.level = level;
     }
     
}
