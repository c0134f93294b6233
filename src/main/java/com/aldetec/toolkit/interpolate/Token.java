/*
 * Piece of a parsed template that renders output or reproduces its source.
 */
package com.aldetec.toolkit.interpolate;

public interface Token
{
	public String interpolate(InterpolatedString owner) throws UndefinedVariableException;
	public String getSource(InterpolatedString owner);
}
