/*
 * Static string helpers for splitting, literal replacement and whitespace collapsing. split first
 * sizes its array with countSeparator. It then walks the string with findSeparator and turns each
 * slice into a field with unescape, so a separator preceded by the escape character stays inside a
 * field. split2, replaceAll and internalTrim each work alone.
 */
package com.torririx.framework.util;

import java.util.StringTokenizer;

public class StringUtility1_4 {
	static public String[] split2(String s, String separator) {
		String appo = s;

		String[] result = null;

		// Rewrites each occurrence of the separator string as a single tilde so StringTokenizer
		// can split on it; empty pieces are dropped, so split2("a::::b", "::") gives ["a", "b"].
		while (appo.indexOf(separator) != -1)
			appo = appo.substring(0, appo.indexOf(separator)) + "~"
					+ appo.substring(appo.indexOf(separator) + separator.length(), appo.length());
		StringTokenizer st = new StringTokenizer(appo, "~");
		result = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens()) {
			result[i] = st.nextToken();
			i++;
		}
		return result;
	}
	
	
	 static public String[] split(String s, char sep, char esc)
	  {
		    int start = 0;
		    int index = 0;
		    // The array holds one more field than there are unescaped separators: "a,b\,c" with
		    // ',' and '\' has one, giving ["a", "b,c"], while an empty string gives [""].
		    int count = 1 + countSeparator(s, sep, esc);
		    String result[] = new String[count];
		    int pos;
		    while( (pos = findSeparator(s, start, sep, esc)) >= 0 )
		    {
		      result[index++] = unescape(s, start, pos, sep, esc);
		      start           = pos+1;
		    }
		    result[index] = unescape(s, start, s.length(), sep, esc);
		    return result;
	  }

	 static public int findSeparator(String where, int start, char sep, char esc)
	  {
	    while ( (start = where.indexOf(sep, start)) >= 0)
	    {
	      if (start == 0 || where.charAt(start-1) != esc)
	      {
	        return start;
	      }
	      start++;
	    }
	    return -1;
	  }
	 static public String unescape(String what, int start, int stop, char sep, char esc)
	  {
	    StringBuffer result = new StringBuffer("");
	    for (int index=start; index<stop; index++)
	    {
	      char ch = what.charAt(index);
	      // An escape character is dropped only before a separator or another escape; before any
	      // other character, or as the last character of the slice, it is kept.
	      if (ch == esc && index+1 < stop)
	      {
	        char nextch = what.charAt(index+1);
	        if (nextch == sep || nextch == esc)
	        {
	          result.append(nextch);
	          index++;
	        }
	        else
	        {
	          result.append(ch);
	        }
	      }
	      else
	      {
	        result.append(ch);
	      }
	    }
	    return result.toString();
	  }

	  
	  static public int countSeparator(String where, char sep, char esc)
	  {
	    int result=0;
	    int start=0;
	    while ( (start = where.indexOf(sep, start)) >= 0)
	    {
	      if (start == 0 || where.charAt(start-1) != esc)
	      {
	        result++;
	      }
	      start++;
	    }
	    return result;
	  }
	  static public String replaceAll(String s, String f, String t) {
		    // Matches f literally, not as a pattern, so replaceAll("x.y.z", ".", "-") gives
		    // "x-y-z"; with no match the same s is returned.
		    int index = s.indexOf(f);

		    StringBuffer result = null;
		    if (index >= 0) {
		      result = new StringBuffer();
		      int lastindex = 0;
		      do {
		        result.append(s.substring(lastindex, index));
		        result.append(t);
		        lastindex = index + f.length();
		      } while ((index=s.indexOf(f, lastindex)) > 0);
		      result.append(s.substring(lastindex));
		    }

		    return result == null ? s : result.toString();
	  }
	  
	  static public String internalTrim(String value)
	  {
		  String result = "";
		  if (value == null || value.trim().equals(""))
	      {
	        return result;
	      }
		  // Tokens split on default whitespace are joined with single spaces, so "  a \t b "
		  // becomes "a b".
		  StringTokenizer strtok = new StringTokenizer(value);
	      while(strtok.hasMoreTokens())
	    	  result = result + " " + strtok.nextToken();
	      return result.trim();
	  }
	
}
