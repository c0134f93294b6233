package com.aldetec.xbotts.Mapping.datasource;

/**
 * Describes one setting of a data source, as getPropertyDefaults lists them: its name, default
 * value and type, whether it takes several values, how much it is needed ("required",
 * "recommended" or "optional"), a description (which may hold HTML) and a label. A type of
 * java.util.Enumeration marks a pick list whose choices are the default value split at "|".
 */
public class Property {
	String name;
	Object defaultValue;
	Class type;
	boolean canHaveMultipleValues;
	String usage;
	String description;
	String displayName;

	public Property(String name, Object defaultValue, Class type, boolean canHaveMultipleValues, String usage, String description) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.type = type;
		this.canHaveMultipleValues = canHaveMultipleValues;
		this.usage = usage;
		this.description = description;
		this.displayName = name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
