/*
 * Checked error naming a template variable that has no value, keeping the name for callers.
 */
package com.aldetec.toolkit.interpolate;

public class UndefinedVariableException extends Exception
{
	public String varName;
	
	public UndefinedVariableException(String variableName)
	{
		super("Undefined variable '" + variableName + "'");
		
		varName = variableName;
	}

	public String getVariableName()
	{
		return varName;
	}
}
