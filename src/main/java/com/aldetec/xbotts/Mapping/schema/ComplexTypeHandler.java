/*
 * Either registers a named complex type for later lookup, or expands an anonymous or already
 * registered one into the current record. Expansion dispatches the type's element children back
 * through the shared context.
 */
package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.Record;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *  Handler for complexType elements.  Add references for
 *  those that have a name not yet registered.  Otherwise
 *  handle the kids elements.
 */
public class ComplexTypeHandler implements NodeStrategy {
	SchemaContext context;
	
	public void handleNode(Linkable linkable, Element element) throws Exception {
		String name = element.getAttribute("name");
		if (name.equals("") || context.getTypeReference(name) != null) {
			// Only records are expanded; for any other linkable the definition produces nothing. A
			// type already on the recursion path marks the record recursive instead of being
			// expanded again, which stops endless descent.
			if (linkable instanceof Record) {
				Record record = (Record)linkable;
				if (context.isRecursive(linkable, element)) {
					record.setIsRecursive(true);
					return;
				}	
				NodeList children = element.getChildNodes();
				for (int i=0; i< children.getLength(); i++) {
					if (children.item(i) instanceof Element) {
						context.handleNode(linkable, (Element)children.item(i));
					}
				}
			}
		} else {
			context.putTypeReference(name, element);
			
		}
	}
	
	public void handleNode(SchemaNode node, Element element) throws Exception {
		
	}
	
	public void setContext(SchemaContext ctx) {
		this.context = ctx;
	}
}
