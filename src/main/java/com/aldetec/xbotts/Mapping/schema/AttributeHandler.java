/*
 * Turns an attribute declaration into a leaf linkable appended to the current parent. The leaf
 * carries the declared name and type, the first documentation text, and occurrence bounds derived
 * from the use attribute. The context supplies the namespace prefix used to find the
 * documentation.
 */
package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkableFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AttributeHandler implements NodeStrategy {
	SchemaContext context;
	
	public void handleNode(Linkable linkable, Element element) throws Exception {
		// getAttribute returns an empty string for an absent attribute, so a missing name or type
		// gives empty values rather than null.
		Linkable attribute = LinkableFactory.newLinkable(element.getAttribute("name"));
		attribute.setType(element.getAttribute("type"));
		attribute.setNodeType("attributeNode");
		attribute.setStructure("simpleType");
		// set the Annotation
		Element descNode = (Element)element.getElementsByTagName(context.getNSPrefix()+":documentation").item(0);
		String desc = "No description available";
		if (descNode != null) {
			Node textNode = descNode.getFirstChild();
			if (textNode != null) desc = textNode.getNodeValue();			
		}
		attribute.setDocumentation(desc);
		String use = element.getAttribute("use");
		// maxOccurs stays 1 except for prohibited. For example, use="prohibited" gives min 0 and
		// max 0, and use="required" gives min 1 and max 1. Any other use value is stored but
		// leaves minOccurs unset here.
		attribute.setMaxOccurs("1");
		if (use.equals("")) {
			// use defaults to optional if nothing is specified in the schema
			attribute.setUse("optional");
			attribute.setMinOccurs("0");
		} else {
			attribute.setUse(use);
			if (use.equals("optional")) attribute.setMinOccurs("0");
			else if (use.equals("required")) attribute.setMinOccurs("1");
			else if (use.equals("prohibited")) {
				attribute.setMinOccurs("0");
				attribute.setMaxOccurs("0");
			}
		}
		linkable.appendChild(attribute);
	}
	
	public void handleNode(SchemaNode node, Element element) throws Exception {
		
	}
	
	public void setContext(SchemaContext ctx) {
		this.context = ctx;
	}
}
