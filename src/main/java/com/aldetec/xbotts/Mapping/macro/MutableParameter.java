package com.aldetec.xbotts.Mapping.macro;

/**
 * A constant argument of an extension function, which the user edits and the map stores as text.
 */
public interface MutableParameter {

	public String getName();
	public Class getType();
	public Object getValue();
	public void setValue(Object value);
	public ExtensionFunction getExtensionFunction();
}
