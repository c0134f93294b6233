package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles an xs:schema element: its global declarations are registered with the context, then
 * each element child is handled into the given linkable.
 */
public class SchemaHandler implements NodeStrategy {
	SchemaContext context;

	public void handleNode(Linkable linkable, Element element) throws Exception {
		context.initialize(element);
		NodeList children = element.getChildNodes();
		for (int i=0; i< children.getLength(); i++) {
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
