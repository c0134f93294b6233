/*
 * Interpolator whose replacement values can be assigned by name as plain strings.
 */
package com.aldetec.toolkit.interpolate;

public interface StringInterpolator extends Interpolator
{
	public void setVariable(String name, String value);
}
