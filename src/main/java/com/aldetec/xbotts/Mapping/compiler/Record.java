package com.aldetec.xbotts.Mapping.compiler;

import java.util.ArrayList;

/**
 * The node the schema handlers build for every element and attribute, with what they learn of its
 * type.
 */
public class Record extends LinkableTreeNode {

	String typeName;
	String extensionBase;
	boolean isRecursive;

	public Record(String name) {
		super(name);
	}

	/** The children that are Records, in schema order. */
	public ArrayList getChildRecords() {
		ArrayList records = new ArrayList();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Record) records.add(getChildAt(i));
		}
		return records;
	}

	/** The first child Record of that name, or null. */
	public Record getChildRecord(String name) {
		Linkable child = getChild(name);
		return child instanceof Record ? (Record)child : null;
	}

	public Linkable[] getImpliedLinkSources() {
		return (Linkable[])impliedLinkSources.toArray(new Linkable[impliedLinkSources.size()]);
	}

	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public void setExtensionBase(String extensionBase) { this.extensionBase = extensionBase; }
	public void setIsRecursive(boolean isRecursive) { this.isRecursive = isRecursive; }
}
