/*
 * Creates every new Linkable as a Record with the given name.
 */
package com.aldetec.xbotts.Mapping.compiler;

/**
 * LinkableFactory
 */
public class LinkableFactory {
	
	public static Linkable newLinkable(String name) {
		return new Record(name);
	}
}
