/*
 * Receives each Visitable that passes itself in through accept.
 */
package com.aldetec.xbotts.Mapping.structures;

public interface Visitor {
	public void visit(Visitable n);
}
