/*
 * Single shared interpolator that ignores the variable name and always returns one $, serving the
 * $$; escape.
 */
package com.aldetec.toolkit.interpolate;

// The real singleton deal
public final class LiteralDollarInterpolator implements Interpolator
{
	private static LiteralDollarInterpolator instance;
	
	private LiteralDollarInterpolator() {}

	public static LiteralDollarInterpolator getInstance()
	{
		if (instance == null)
			instance = new LiteralDollarInterpolator();
		return instance;
	}
	
	public String replace(String variableName)
	{
		return "$";
	}

}
