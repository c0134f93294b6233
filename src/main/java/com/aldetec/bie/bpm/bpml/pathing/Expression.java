/*
 * Base for path-step expressions. Subclasses supply a regex through getPattern and the token
 * handling through interpret, while compilePattern compiles the regex on first use and reuses it
 * for that instance.
 */
package com.aldetec.bie.bpm.bpml.pathing;

import java.util.regex.Pattern;

public abstract class Expression {

	protected Pattern compilePattern() {
		if(patternCache!=null) return patternCache;
		patternCache = Pattern.compile(getPattern());
		return patternCache;
	}
	abstract void interpret( ExpressionContext context) throws PathException;
	abstract String getPattern();

	Pattern patternCache = null;

}
