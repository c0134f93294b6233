/*
 * Token for one $name; reference: it resolves the name through the owning InterpolatedString's
 * interpolator and rebuilds $name; for getSource.
 */
package com.aldetec.toolkit.interpolate;

public class InterpolatedToken implements Token
{
	protected String varName;
	
	public InterpolatedToken(String varName)
	{
		this.varName = varName;
	}

	public String interpolate(InterpolatedString owner) throws UndefinedVariableException
	{
		Interpolator inter = owner.getInterpolator(varName);
		
		return inter.replace(varName);
	}

	public String getSource(InterpolatedString owner)
	{
		return "$" + varName + ";";
	}
	
	public String getVariableName()
	{
		return varName;
	}
}
