/*
 * Tests whether a string contains a variable marker such as "$name;" or the literal "$$;"; the
 * pattern is compiled anew on each call.
 */
package com.aldetec.bie.commons.patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemPattern
{
	public static final String VARIABLE = "\\$([a-zA-Z1-9\\s_-]+)\\;";

	public static final String DOLLAR_VARIABLE_REGEX = "\\$\\$\\;";

	public static final String DOLLAR_VARIABLE = "$$;";

	public static final String DOLLAR = "$";

	/**
	 * Uses find, so "x $a_b; y" returns true: a marker anywhere in the input counts, not only the
	 * whole string.
	 */
	public static boolean matchesVariablePattern(String input)
	{
		Pattern p = Pattern.compile(VARIABLE);
		Matcher m = p.matcher(input);
		if (m.find())
		{
			return true;
		}
		return false;
	}

	public static boolean matchesDollarVariablePattern(String input)
	{
		Pattern p = Pattern.compile(DOLLAR_VARIABLE_REGEX);
		Matcher m = p.matcher(input);
		if (m.find())
		{
			return true;
		}
		return false;
	}
}
