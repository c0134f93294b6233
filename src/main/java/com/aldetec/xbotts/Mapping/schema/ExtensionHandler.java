package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.Record;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles xs:extension inside xs:complexContent or xs:simpleContent. The record gets the base
 * type's name as RestrictionHandler does; an extension's content is the base's content followed
 * by its own children, so the children of a complex base are handled into the same record first.
 */
public class ExtensionHandler implements NodeStrategy {
	SchemaContext context;

	public void handleNode(Linkable linkable, Element element) throws Exception {
		String base = element.getAttribute("base");
		Element reference = context.getTypeReference(base);
		boolean simpleType = false;
		if (null == reference) {
			simpleType = true;
			reference = context.getSimpleTypeReference(base);
		}

		if (null == reference) {
			((Record)linkable).setTypeName(base);
		} else {
			((Record)linkable).setExtensionBase(reference.getAttribute("name"));
			if (!simpleType) {
				handleChildren(linkable, reference);
			}
		}
		handleChildren(linkable, element);
	}

	private void handleChildren(Linkable linkable, Element element) throws Exception {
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
