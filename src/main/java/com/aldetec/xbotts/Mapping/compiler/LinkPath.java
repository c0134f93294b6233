package com.aldetec.xbotts.Mapping.compiler;

import java.util.LinkedList;

/**
 * The nodes from below the "/" root down to a node. Its text, as a Link's "from" and "to" keep
 * it, names each step after a "/", attributes with "@": "/Order/Header/@date". PathUtils.find
 * reads it back.
 */
public class LinkPath extends LinkedList {

	public LinkPath(Linkable node) {
		for (Linkable n = node; n != null && n.getOwner() != null; n = n.getOwner()) {
			addFirst(n);
		}
	}

	public String getAtomName() {
		return ((Linkable)getLast()).getName();
	}

	public String toString() {
		StringBuffer path = new StringBuffer();
		for (int i = 0; i < size(); i++) {
			Linkable step = (Linkable)get(i);
			path.append("/");
			if (step.getNodeType().equals("attributeNode")) path.append("@");
			path.append(step.getName());
		}
		return path.toString();
	}
}
