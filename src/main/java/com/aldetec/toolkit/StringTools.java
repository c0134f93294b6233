/*
 * Formats strings to a fixed width by padding or truncating, splits strings on a literal
 * delimiter, tests for blank strings, and renders an object's fields by reflection. Both
 * fixedStringFormat overloads share fillString, which copies the input characters into a
 * preallocated array and pads the rest. The two split overloads run the same scanning loop; one
 * collects into a new array and the other into a list the caller passes in.
 */
package com.aldetec.toolkit;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class StringTools {
	
    /**
     * These select the padding position for the four-argument fixedStringFormat; any value other
     * than FILL_LEADING pads at the end.
     */
    public static final int FILL_LEADING = 0;
    public static final int FILL_ENDING = 1;

	/**
	 * Pads with spaces at the end or truncates to the width, so "abcdef" at width 3 gives "abc".
	 */
	public static String fixedStringFormat(String s, int numChars) {
		char[] in = s.toCharArray();
        char[] out = new char[numChars];
        out = StringTools.fillString(0, out, in, ' ');
        return new String(out);
	}
	
	public static String fixedStringFormat(
			String s, int numChars, 
			char fillValue, int fillType) {
		char[] in = s.toCharArray();
        char[] out = new char[numChars];
        int start = 0;
        if (fillType == FILL_LEADING) {
        	// The leading slots are filled only when the input is shorter than the width. For
        	// example, "ab" at width 5 with '0' gives "000ab", while FILL_ENDING gives "ab000".
        	int diff = out.length - in.length;
        	if (diff > 0) {
        		Arrays.fill(out, 0, diff, fillValue);
        		start = diff;
        	}
        }
        out = StringTools.fillString(start, out, in, fillValue);
        return new String(out);
	}
	
	/**
	 * A leading delimiter yields no empty token, but a trailing or doubled one does: "a,b,,c,"
	 * split on "," gives a, b, "", c, "" and ",a" gives just a. With no delimiter present, the
	 * whole string is the only element.
	 */
	public static String[] split(String s, String delim) {
		ArrayList list = new ArrayList();
		int firstIndex = s.indexOf(delim);
		if (firstIndex < 0) {
			return new String[]{ s };
		} else if (firstIndex > 0) {
			list.add(s.substring(0, firstIndex));
		}
		while (firstIndex > -1) {
			int startPos = firstIndex;
			firstIndex = s.indexOf(delim, startPos+delim.length());
			int nextIndex = firstIndex;
			if (firstIndex == -1) {
				nextIndex = s.length();
			}
			
			String substr = s.substring(startPos+delim.length(), nextIndex);
			list.add(substr);
		}
		String[] result = new String[list.size()];
		for (int i=0; i<list.size(); i++) {
			result[i] = (String)(list.get(i));
		}
		
		// Return the result
		return result;
	}
	
	/**
	 * Appends tokens by the same rules as split(String, String) and returns the same list. When
	 * the delimiter is absent, nothing is added, not even s.
	 */
	public static ArrayList split(
			ArrayList list, String s, String delim) {
		int firstIndex = s.indexOf(delim);
		if (firstIndex < 0) {
			return list;
		} else if (firstIndex > 0) {
			list.add(s.substring(0, firstIndex));
		}
		while (firstIndex > -1) {
			int startPos = firstIndex;
			firstIndex = s.indexOf(delim, startPos+delim.length());
			int nextIndex = firstIndex;
			if (firstIndex == -1) {
				nextIndex = s.length();
			}
			
			String substr = s.substring(startPos+delim.length(), nextIndex);
			list.add(substr);
		}
		
		// Return the result
		return list;
	}
	
	/**
	 * Writes in from index start onward and stops at the end of out, so longer input is cut off;
	 * the remaining slots get fillValue.
	 */
	private static char[] fillString(
			int start, char[] out, 
			char[] in, char fillValue) {
        int inCount = 0;
        for (int i=start; i<out.length; i++) {
        	if (inCount < in.length) {
        	    out[i] = in[inCount++];
        	} else {
        		out[i] = fillValue;
        	}
        }
        
        // Return the results;
        return out;
	}
	
	/**
	 * Strings holding only whitespace count as empty because of the trim.
	 */
	public static boolean isNullOrEmpty(String str) {
        return ((str == null) || (str.trim().compareTo("") == 0));
    }

	
	/**
	 * Calls toString on all the fields on this object
	 * and returns the string.
	 * 
	 * @param obj The object to build up the string for.
	 * @return The toString string for this object.
	 */
    public static String toString(Object obj) {
    	// Walks from the runtime class up through each superclass and appends one bracketed
    	// field=value group per class. The loop ends when getSuperclass returns null after Object,
    	// so a class with one field x=1 yields Name[x=1][].
    	Class cls = obj.getClass();
    	String result = cls.getName();
    	do {
    		result = result + "[";
    		Field[] fields = cls.getDeclaredFields();
    		AccessibleObject.setAccessible(fields, true);
    		for (int i=0; i<fields.length; i++) {
    			Field field = fields[i];
    			result = result + (field.getName() + "=");
    			try {
    				Object val = field.get(obj);
    				result = result + (String.valueOf(val));
    			} catch (Exception e) {
    				continue;
    			}
    			if (i<fields.length-1) {
    				result = result + ",";
    	    	}
    		}
    		result = result + "]";
    		cls = cls.getSuperclass();
    	} while (cls instanceof Class);
    	return result;
    }
	
    public static void main(String[] args) {
    }

}
