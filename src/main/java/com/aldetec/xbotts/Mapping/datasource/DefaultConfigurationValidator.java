/*
 * Checks each string of a list against a regular expression and adds one error per mismatch to the
 * inherited error list; validate itself accepts anything. The last expression and its Pattern stay
 * in fields for reuse.
 */
package com.aldetec.xbotts.Mapping.datasource;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DefaultConfigurationValidator extends AbstractConfigurationValidator {
	public void validate(List defaults, Map parameters) throws ConfigurationException
	{
	}

	String regex = null;
	Pattern pattern = null;
	
	public void validateStrings(String regex, List list, String message)
	{
		// Recompile only when the expression changes
		if(!regex.equals(this.regex) || pattern == null) {
			this.regex = regex;
			pattern = Pattern.compile(regex);
		}
		
		Iterator strings = list.iterator();
		while(strings.hasNext()) {
			// A non-String element throws ClassCastException.
			String next = (String)strings.next();
			
			// The whole string must match; e.g. "a<b" with CSVValidator's message adds "Header tag
			// contains illegal markup data: a<b".
			if(!pattern.matcher(next).matches())
				super.getErrors().add(message + " data: " + next);
		}
	}
}
