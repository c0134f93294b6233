package com.aldetec.xbotts.Mapping.datasource.util;

/**
 * Splits a string on a delimiter string, keeping empty fields. For "a**b" with "*" it returns "a",
 * "", "b".
 */
public class EDIStringTokenizer
{
	String s;
	String delimiter;
	public EDIStringTokenizer(String s,String delimiter)
	{
		this.s=s;
		this.delimiter=delimiter;
	}
	public boolean hasMoreTokens()
	{
		return moreTokens;
	}
	/**
	 * Stays true until nextToken returns the text after the last delimiter.
	 */
	boolean moreTokens=true;
	/**
	 * Index of the last character of the last delimiter consumed; -1 means the next token starts at index 0.
	 */
	int offset=-1;
	
	public String nextToken()
	{
		// With no delimiter left, the rest of the string is the final token. A trailing delimiter
		// yields one final "".
		if (s.indexOf(delimiter,offset+1)<0)
		{
			moreTokens=false;
			return s.substring(offset+1,s.length());
		}
		else
		{
			String t=s.substring(offset+1,s.indexOf(delimiter,offset+1));
			offset=s.indexOf(delimiter,offset+1)+delimiter.length()-1;
			return t;
		}

	}
}
