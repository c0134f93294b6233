package com.aldetec.xbotts.Mapping.structures;

public interface Visitable {
	// used to separate tree builders from traversal rules
	public void accept(Visitor v);
}
