/*
 * Fallback strategy that adds nothing itself and only forwards the element children of the given
 * schema element to the context, keeping the same parent linkable.
 */
package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DefaultHandler implements NodeStrategy {
	SchemaContext context;	
	
	public void handleNode(Linkable linkable, Element element) throws Exception {
		if (element.getTagName().equals(context.getNSPrefix()+":annotation") ) {
			// annotations are skipped along with their descendants;
			// any other element has its element kids handled
			return;
		}	
		NodeList children = element.getChildNodes();
		for (int i=0; i< children.getLength(); i++) {
			// Text, comment and other non-element nodes are skipped.
			if (children.item(i) instanceof Element) {							
				context.handleNode(linkable, (Element)children.item(i));	
			}
		}
	}
	
	public void handleNode(SchemaNode node, Element element) throws Exception {
		
	}
	
	public void setContext(SchemaContext ctx) {
		this.context = ctx;
	}
}
