/*
 * Holds one attribute's name, value and xpath, all set once in the constructor; XPathBuilder
 * builds the xpath as the element's positional path plus /@name.
 */
package com.torririx.framework.xpath.utility;

public class AttributeMapper {

     private String name = null;
     private String value = null;
     private String xPath = null;

     public AttributeMapper(String name, String value, String xPath) {
          this.name = name;
          this.value = value;
          this.xPath = xPath;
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

}
