/*
 * Contract for producing the replacement text of a named template variable.
 */
package com.aldetec.toolkit.interpolate;

public interface Interpolator
{
	public String replace(String variableName) throws UndefinedVariableException;
}
