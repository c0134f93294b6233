package com.aldetec.xbotts.Mapping.compiler;

/**
 * The two ends of one Link of a map, with the Link's id. An end is a Linkable, an
 * ExtensionFunction or one of its Parameters.
 */
public class LinkedPair {

	String id;
	Object source;
	Object target;

	public LinkedPair(String id, Object source, Object target) {
		this.id = id;
		this.source = source;
		this.target = target;
	}

	public String getId() { return id; }
	public Object getSource() { return source; }
	public Object getTarget() { return target; }
}
