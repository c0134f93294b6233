/*
 * Keeps string variable values in a Properties table and returns them by name, throwing
 * UndefinedVariableException for names never set instead of returning null.
 */
package com.aldetec.toolkit.interpolate;

import java.util.Properties;

public class SimpleStringInterpolator implements StringInterpolator
{
	protected Properties variables;
	
	public SimpleStringInterpolator()
	{
		variables = new Properties();
	}

	public void setVariable(String name, String value)
	{
		variables.setProperty(name, value);
	}
	
	public String replace(String variableName) throws UndefinedVariableException
	{
		if (!variables.containsKey(variableName))
			throw new UndefinedVariableException(variableName);
		
		return variables.getProperty(variableName);
	}
}
