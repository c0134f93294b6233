package com.aldetec.xbotts.Mapping.macro;

import com.aldetec.xbotts.Mapping.compiler.Linkable;

/**
 * An attribute of a macro element, fed by a source field.
 */
public class Argument {

	String name;
	Class type;
	ExtensionElement owner;
	Linkable sourceLinkable;

	public Argument(String name, Class type, ExtensionElement owner) {
		this.name = name;
		this.type = type;
		this.owner = owner;
	}

	public String getName() { return name; }
	public void setSourceLinkable(Linkable source) { this.sourceLinkable = source; }
}
