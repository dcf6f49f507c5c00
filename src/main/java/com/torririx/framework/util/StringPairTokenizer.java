/*
 * Splits one string into a key and a value around a delimiter. Key and value are trimmed when the
 * delimiter occurs at most once, and kept as they are otherwise.
 */
package com.torririx.framework.util;

import java.util.StringTokenizer;


public class StringPairTokenizer {
    
    private String aKey = null;
    
    private String aValue = null;

    public StringPairTokenizer(String pString, String pDelim) {
	super();
	
	// This is also true when the delimiter is absent, since both indexes are -1; StringTokenizer
	// then yields one token and the constructor throws. StringTokenizer treats each character of
	// pDelim as a separate delimiter.
	if (pString.indexOf(pDelim) == pString.lastIndexOf(pDelim) )
	{
	    StringTokenizer tk = new StringTokenizer(pString, pDelim);
	    if (tk.countTokens() > 1 ) 
	    {	
		aKey = tk.nextToken().trim();		
		aValue = tk.nextToken();
		
		while (tk.hasMoreTokens())
		{
		    aValue = aValue.concat(pDelim + tk.nextToken()); 
		}
		aValue = aValue.trim();
	    }
	    else
	    {
		throw new IllegalArgumentException("Token found: " + tk.countTokens());
	    }
	}
	else
	{				
	    // With several occurrences the split is at the first one: "a=b=c" gives key "a" and value
	    // "b=c".
	    aKey = pString.substring(0, pString.indexOf(pDelim));	    
	    aValue = pString.substring(pString.indexOf(pDelim) + pDelim.length(), pString.length());
	}
    }
    
    public String getKey() {
	return aKey;
    }
    
    public String getValue() {
	return aValue;
    }
    
    public String toString() {
	return "{" + aKey + " = " + aValue + "}";
    }
}
