package com.aldetec.xbotts.Mapping.macro;

/**
 * Joins two strings with a separator between them.
 */
public class Concat extends AbstractExtensionFunction {

	public Concat() {
		super(new String[] {"string1", "string2"}, new String[] {"separator"}, new Object[] {" "});
	}

	public static String concat(String string1, String string2, String separator) {
		return string1 + separator + string2;
	}
}
