/*
 * Splits a template into literal-text and variable tokens, then builds output by having each
 * variable token look up its name in this object's name-to-Interpolator map. Variables are written
 * $name;, and the name $ (written $$;) always yields one literal dollar. Plain string values all
 * go into one shared SimpleStringInterpolator, which the map stores under each such name.
 * setSource must run before interpolate or getSource return text.
 */
package com.aldetec.toolkit.interpolate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InterpolatedString
{	
	/**
	 * Makes text usable as a template: each $ becomes $$;, which tokenizes back to a literal
	 * dollar, so 'a$b' becomes 'a$$;b'.
	 */
	public static String escape(String orig)
	{
		orig = orig.replaceAll("\\$", "\\$\\$;");
	
		return orig;
	}
	
	protected StringInterpolator stringInterpolator = null;
	protected Map variables;
	protected List tokenized = null;
	
	
	public InterpolatedString()
	{
		variables = new HashMap();
	}
	
	public InterpolatedString(String source) throws TokenizationException
	{
		this();
		setSource(source);
	}
	
	public void setSource(String source) throws TokenizationException
	{
		tokenize(source);
	}
	
	protected void tokenize(String source) throws TokenizationException	
	{
		// The list is cleared rather than replaced, so a second setSource discards the earlier
		// tokens instead of appending to them.
		if (tokenized == null)
			tokenized = new ArrayList();
		else
			tokenized.clear();
		
		int curIdx = 0;
		int length = source.length();
		
		while (curIdx < length)
		{
			int next = source.indexOf('$', curIdx);
			
			if (next == -1)
			{
				// Only reached while text remains, so this token is never empty.
				String str = source.substring(curIdx);

				tokenized.add(new StringToken(str));
				
				curIdx = length;
			}
			else
			{
				String str = source.substring(curIdx, next); 
				// Skips the empty literal when a variable starts the text or directly follows
				// another variable.
				if (str.length() > 0)
					tokenized.add(new StringToken(str));
				curIdx = next;
				
				next = source.indexOf(';', curIdx);
				
				if (next == -1)
				{
					throw new TokenizationException("Unterminated variable begining at character " + curIdx);
				}
				
				// Takes the $...; span and strips both ends, so '$noun;' gives 'noun' and '$$;'
				// gives '$'.
				str = source.substring(curIdx, next + 1);
				str = str.substring(1, str.length() - 1);
				
				tokenized.add(getTokenForVariable(str));
				curIdx = next+1;
			}
		}
	}
		
	protected InterpolatedToken getTokenForVariable(String variable)
	{
		return new InterpolatedToken(variable);
	}
	
	public void setVariable(String name, String value)
	{
		if (stringInterpolator == null)
			createStringInterpolator();
		// One interpolator holds every string value, and the map entry only points the name at it,
		// so a later call with the same name overwrites the value.
		stringInterpolator.setVariable(name, value);
		variables.put(name, stringInterpolator);
	}
	
	protected void createStringInterpolator()
	{
		stringInterpolator = new SimpleStringInterpolator();
	}
	
	public void setVariable(String name, Interpolator interpolator)
	{
		variables.put(name, interpolator);
	}

	public Interpolator getInterpolator(String name) throws UndefinedVariableException
	{
		// The $ name is checked before the map, so a map entry named $ is never used.
		if (name.equals("$"))
		{
			return LiteralDollarInterpolator.getInstance();
		}
		
		if (variables.containsKey(name))
			return (Interpolator) variables.get(name);
		
		throw new UndefinedVariableException(name);
	}
	
	public String getVariable(String name) throws UndefinedVariableException
	{
		return getInterpolator(name).replace(name);
	}
	
	public Map getVariables()
	{
		return variables;
	}
	
	public void setVariables(Map variables)
	{
		this.variables = variables;
	}
	
	public Collection getVariableNames()
	{
		// Uses a map to keep a unique set of names in case the
		// template has more than one instance of any given variable.

		HashMap v = new HashMap();
		
		if (tokenized == null)
			return v.keySet();
		
		Iterator i = tokenized.iterator();
		while (i.hasNext())
		{
			Token t = (Token) i.next();
			if (t instanceof InterpolatedToken)
			{
				// Literal-dollar tokens are collected too, under the name $.
				v.put(((InterpolatedToken) t).getVariableName(), null);
			}
		}
		
		return v.keySet();
	}
	
	public String interpolate() throws UndefinedVariableException
	{
		// Returns null, not an empty string, when no source was ever set; an empty source gives
		// empty output.
		if (tokenized == null)
			return null;
		
		StringBuffer retval = new StringBuffer();
		
		Iterator i = tokenized.iterator();
		while (i.hasNext())
		{
			 Token t = (Token) i.next();
			 
			 retval.append(t.interpolate(this));
		}
		
		return retval.toString();
	}
	
	public String getSource()
	{
		if (tokenized == null)
			return null;
		
		StringBuffer retval = new StringBuffer();
		
		Iterator i = tokenized.iterator();
		while (i.hasNext())
		{
			 Token t = (Token) i.next();
			 
			 retval.append(t.getSource(this));
		}
		
		return retval.toString();
	}
}
