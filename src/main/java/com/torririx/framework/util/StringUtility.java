/*
 * Regex helpers for whole-word replacing and highlighting, plus small padding, capitalizing,
 * whitespace and HTML-tag utilities. The word helpers share one pattern shape: a double-quoted
 * span or the literal token between word boundaries. Only token hits are rewritten, so text inside
 * quotes is copied through unchanged. \Q...\E makes the token literal, and quoteReplacement stops
 * $ and \ in the new text from being read as group references.
 */
package com.torririx.framework.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.HTML;

public class StringUtility {

    public static String replaceAllWholeWord(String str, String tokenFrom, String tokenTo) {


	// Group 1 is set only for an unquoted word hit, so quoted spans fail the start(1) check and
	// are copied later by appendReplacement or appendTail. replaceAllWholeWord("foo \"foo\" food",
	// "foo", "bar") gives "bar \"foo\" food".
	String regex = "\"[^\"]*\"|\\b(\\Q" + tokenFrom + "\\E)\\b";
	StringBuffer sb = new StringBuffer();

	Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	Matcher m = p.matcher(str);
	while (m.find()) {
	    if (m.start(1) != -1) {
	        m.appendReplacement(sb, Matcher.quoteReplacement(tokenTo));
	    }
	}
	m.appendTail(sb);
	return sb.toString();
    }

    public static String replaceAllWholeWordMatchCase(String str, String tokenFrom, String tokenTo) {


        // Same shape without CASE_INSENSITIVE, so "Foo" does not match "foo".
        String regex = "\"[^\"]*\"|(\\b\\Q" + tokenFrom + "\\E\\b)";
        StringBuffer sb = new StringBuffer();

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        while (m.find()) {
            if (m.start(1) != -1) {
                m.appendReplacement(sb, Matcher.quoteReplacement(tokenTo));
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }
    

    public static String highLightString(String str, String tokenFrom, String highLightStart, String highLightEnd) {


	String regex = "\"[^\"]*\"|\\b(\\Q" + tokenFrom + "\\E)\\b";
	StringBuffer sb = new StringBuffer();

	Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	Matcher m = p.matcher(str);
	while (m.find()) {
	    if (m.start(1) != -1) {
		// m.group() keeps the case of the matched text, not of the token.
		m.appendReplacement(sb, Matcher.quoteReplacement(highLightStart + m.group() + highLightEnd));
	    }
	}
	m.appendTail(sb);
	return sb.toString();
    }
    
    public static String highLightString(String str, String [] tokensFrom, String highLightStart, String highLightEnd) {

	String result = str;
	// Each token pass runs on the result of the previous pass, including tags inserted earlier.
	for(int i=0; i<tokensFrom.length;i++){
	String regex = "\"[^\"]*\"|\\b(\\Q" + tokensFrom[i] + "\\E)\\b";
	StringBuffer sb = new StringBuffer();

	Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
	Matcher m = p.matcher(result);
	while (m.find()) {
	    if (m.start(1) != -1) {
		m.appendReplacement(sb, Matcher.quoteReplacement(highLightStart + m.group() + highLightEnd));
	    }
	}
	m.appendTail(sb);
	result = sb.toString();
	}
	return result;
    }



    public static String fillZero(String param, int lenght) {
	String result = param;
	// Pads on the left with zeros: ("42", 5) gives "00042". A null, empty or already long enough
	// value is returned unchanged.
	if (result != null && !result.equals("") && result.length() < lenght) {
	    while (result.length() < lenght) {
		result = "0" + result;
	    }
	}
	return result;
    }


    public static String capitalize(String toCapitalize) {
    	
    	if (toCapitalize != null) {
    		
    	    if (!toCapitalize.trim().equals("")) {
    	    	
    	    	// Only the first character is uppercased; a blank string is returned as is and
    	    	// null gives null.
    	    	return (toCapitalize.substring(0, 1).toUpperCase() + toCapitalize.substring(1, toCapitalize.length()));
    	        
    	    } else {
    	    	
    	        return toCapitalize;
    	        
    	    }
    	    
    	}else{
    		
    		return null;
    		
    	}
    	
    }
    
    public static String trimAll(String input){
    	String outPut = input;
    	// Moves spaces that precede CR or LF to after them, then collapses runs of spaces and
    	// trims. "a  \n b" becomes "a \n b", then "a\n b".
    	if (outPut.indexOf("  ")!=-1 || outPut.indexOf(" \r ")!=-1 || outPut.indexOf(" \n ")!=-1
			    || outPut.indexOf(" \r")!=-1 || outPut.indexOf(" \n")!=-1){
    		
    		while (outPut.indexOf(" \r ")!=-1) {
    			outPut = outPut.replaceAll(" \r ", "\r ");
    		}
    		while (outPut.indexOf(" \n ")!=-1) {
    			
    			outPut = outPut.replaceAll(" \n ", "\n ");
    		}
    		while (outPut.indexOf(" \r")!=-1) {
    			outPut = outPut.replaceAll(" \r", "\r ");
    		}
    		while (outPut.indexOf(" \n")!=-1) {
    			outPut = outPut.replaceAll(" \n", "\n ");
    		}
    		while (outPut.indexOf("  ")!=-1) {
    			outPut = outPut.replaceAll("  ", " ");
    		}
    	}else{
    		return outPut.trim();
    	}
    	return outPut.trim();
    }

    /**
     * Matches anything tag-shaped, opening, closing or self-closing, with group 1 holding the tag
     * name.
     */
    public static final Pattern htmlTagPattern =  
        Pattern.compile("<\\s*\\/?\\s*(\\w*?)((\\s+.*?)|(\\s*))\\/?\\s*>") ; 

    public static String deleteHTMLTag (String str, String replacement ){
	
 	Matcher m = htmlTagPattern.matcher(str);
	StringBuffer result = new StringBuffer();
	
	while(m.find()){
	    // Only names known to Swing's HTML tag table are removed, so other bracketed text stays.
	    // The replacement is passed unquoted, so $ and \ in it act as group references.
	    if (HTML.getTag(m.group(1).toLowerCase()) != null)
		m.appendReplacement(result,replacement);
	}

      m.appendTail(result);
					    
      return result.toString();
    }

    
    public static void main(String[] args) {
	// Prints "<b>pippo</b> pluto <b>paperino</b>".
	System.out.println(highLightString("pippo pluto paperino", "pippo;paperino".split(";"),"<b>","</b>"));
    }
}
