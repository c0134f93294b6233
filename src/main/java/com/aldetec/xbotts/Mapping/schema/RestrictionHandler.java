/*
 * Records what a restriction derives from on the current record. For a complex base, it also
 * forwards the restriction's own element children into that same record.
 */
package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.Record;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RestrictionHandler implements NodeStrategy {
	SchemaContext context;
	
	public void handleNode(Linkable linkable, Element element) throws Exception {
		String base = element.getAttribute("base");
		Element contentModel = (Element)element.getParentNode();
		Element reference = null;
		boolean simpleType = false;
		
		reference = context.getTypeReference(base);
		if (null == reference) {
			simpleType = true;
			reference = context.getSimpleTypeReference(base);
		}
			
		// A base that names neither a registered complex type nor a registered simple type, such
		// as a built-in, is stored as the type name. The linkable must be a record here, or the
		// cast fails.
		if (null == reference) {
			((Record)linkable).setTypeName(base);
			return;
		}
		String name = reference.getAttribute("name");		
		((Record)linkable).setExtensionBase(name);
		if (simpleType) return;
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
