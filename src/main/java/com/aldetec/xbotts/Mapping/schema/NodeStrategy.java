package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;

import org.w3c.dom.Element;

/**
 * Implementations recurse by passing child elements back to SchemaContext.handleNode.
 */
public interface NodeStrategy {
	
	/**
	 * Handle a schema element, adding what it describes
	 * to the given linkable tree.
	 */
	public void handleNode(Linkable linkable, Element element) throws Exception;

	/**
	 * Handle a schema element for the given schema node.
	 */
	public void handleNode(SchemaNode node, Element element) throws Exception;
	
	/**
	 * Every handler reads the context while handling, so it must be set before either handleNode
	 * is called.
	 */
	public void setContext(SchemaContext ctx);
}
