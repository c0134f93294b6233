/*
 * Resolves a ref attribute against the context's registered definitions and expands the matching
 * definition into a new record named after it.
 */
package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.Record;

import org.w3c.dom.Element;

public class ReferenceHandler implements NodeStrategy {
	
	public String name;
	SchemaContext context;
	
	public void handleNode(Linkable linkable, Element element) throws Exception {
		String ref = element.getAttribute("ref");
		boolean isElemRef = false;
		boolean isSimpleTypeRef = false;
		Element reference = null;
		// Lookup order is element, complex type, group, then simple type, so the first kind that
		// defines the name wins. A name unknown to all four raises an exception.
		reference = context.getElementReference(ref);
		if (reference == null) {
			reference = context.getTypeReference(ref);
		}
		if (reference == null) {
			reference = context.getGroupReference(ref);
		}
		if (reference == null) {
			reference = context.getSimpleTypeReference(ref);
		}
		if (reference == null) {
			throw new Exception("Unresolved reference: " + ref);
		}
		
		Record record = new Record(reference.getAttribute("name"));
		// Occurrence bounds are copied from the definition itself and are empty strings when it
		// does not declare them.
		record.setMaxOccurs(reference.getAttribute("maxOccurs"));
		record.setMinOccurs(reference.getAttribute("minOccurs"));
		context.handleNode(record, reference);
	}
	
	public void handleNode(SchemaNode node, Element element) throws Exception {
	
	}
	
	public void setContext(SchemaContext ctx) {
		this.context = ctx;
	}
}
