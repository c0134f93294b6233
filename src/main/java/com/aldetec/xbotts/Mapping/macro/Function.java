package com.aldetec.xbotts.Mapping.macro;

/**
 * A result of a macro: the public no-argument method of its class of that name.
 */
public class Function {

	String name;
	Class returnType;
	ExtensionElement owner;

	public Function(String name, Class returnType, ExtensionElement owner) {
		this.name = name;
		this.returnType = returnType;
		this.owner = owner;
	}

	public String getName() { return name; }
	public ExtensionElement getOwnerExtension() { return owner; }
}
