/*
 * Literal text between variables; it returns the same text whether interpolating or rebuilding
 * source, ignoring the owner.
 */
package com.aldetec.toolkit.interpolate;

public class StringToken implements Token
{
	protected String string;
	
	public StringToken(String string)
	{
		this.string = string;
	}
	
	public String interpolate(InterpolatedString owner) throws UndefinedVariableException
	{
		return string;
	}

	
	public String getSource(InterpolatedString owner)
	{
		return string;
	}
}
