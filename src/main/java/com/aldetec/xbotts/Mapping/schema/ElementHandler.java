/*
 * Converts an element declaration into a child linkable of the current parent by one of three
 * paths: a ref to a global declaration, a type attribute naming a built-in or registered type, or
 * an inline definition. Each path checks recursion through the context before expanding and sets
 * documentation, occurrence bounds and structure. It then forwards nested definition elements back
 * to the context so they attach under the new child.
 */
package com.aldetec.xbotts.Mapping.schema;

import com.aldetec.xbotts.Mapping.compiler.Linkable;
import com.aldetec.xbotts.Mapping.compiler.LinkableFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementHandler implements NodeStrategy {
	/**
	 * Set from the name attribute at the start of each handleNode call and read by
	 * handleTypeReference to name the child, so that method depends on handleNode having run
	 * first.
	 */
	public String name;
	SchemaContext context;

	public void handleNode(Linkable linkable, Element element) throws Exception {
		name = element.getAttribute("name");
		String minOccurs = element.getAttribute("minOccurs");
		String maxOccurs = element.getAttribute("maxOccurs");
		boolean isReference = false;
		// A declaration already on the recursion path is dropped entirely and adds no child.
		if (context.isRecursive(linkable, element)) {
			return;
		}
		if (element.hasAttribute("ref")) {
			handleElementReference(linkable, element);
		} else if (element.hasAttribute("type")) {
			handleTypeReference(linkable, element);
		} else {
			handleInline(linkable, element);
		}	
	}
	
	private void handleElementReference(Linkable linkable, Element element) throws Exception {
		String ref = element.getAttribute("ref");
		Element refElement = context.getElementReference(ref);
		if (refElement == null)
			refElement = context.getSimpleTypeReference(ref);
		if (refElement == null)
			throw new Exception("Could not resolve reference in '"+linkable.getName()+"': "+ref);

		// special case -- an element reference that is recursive
		if (context.isRecursive(linkable, refElement)) {
			System.out.println("Recursion detected: "+refElement.getAttribute("name"));
			return;
		}
				
		context.handleNode(linkable, refElement);
		// The referenced declaration appends its child under its own name, and the bounds written
		// on the referring element then overwrite that child's bounds. For example, ref="item"
		// maxOccurs="unbounded" gives the child item max unbounded and min 1.
		linkable.getChild(refElement.getAttribute("name")).setMaxOccurs(getMaxOccurs(element));
		linkable.getChild(refElement.getAttribute("name")).setMinOccurs(getMinOccurs(element));
	}
	
	private void handleTypeReference(Linkable linkable, Element element) throws Exception {
		String type = element.getAttribute("type");
		// A type carrying the schema's own prefix, such as xs:string when the prefix is xs, is
		// taken as built-in and becomes a leaf with no expansion.
		if (type.startsWith(context.getNSPrefix()+":")) {
				handleSimpleType(linkable, element);
		} else {
			// Named complex types are looked up before simple types. If both lookups fail, a
			// placeholder leaf keeps the element visible in the tree.
			Element typeElement = context.getTypeReference(type);
			if (typeElement == null)
				typeElement = context.getSimpleTypeReference(type);
			
			if (typeElement == null) {
				// the type could not be resolved, so add a simple
				// record whose documentation notes that
				Linkable child = LinkableFactory.newLinkable(name);
				child.setDocumentation("Could not resolve type: "+type);
				child.setNodeType("elementNode");
				child.setMaxOccurs(getMaxOccurs(element));
				child.setMinOccurs(getMinOccurs(element));				
				child.setStructure("simpleType");
				linkable.appendChild(child);				
				return;
			}

			if (context.isRecursive(linkable, typeElement)) {
				return;
			}

			// The child is appended before the type's children are walked, so nested dispatches
			// attach to it rather than to the parent.
			Linkable child = LinkableFactory.newLinkable(name);
			child.setDocumentation(getAnnotation(typeElement));
			child.setNodeType("elementNode");
			child.setMaxOccurs(getMaxOccurs(element));
			child.setMinOccurs(getMinOccurs(element));
			child.setStructure(context.getStructureForElement(linkable,typeElement));
			linkable.appendChild(child);
			NodeList children = typeElement.getChildNodes();
			for (int i=0; i<children.getLength(); i++) {
					if (children.item(i) instanceof Element) {
							context.handleNode(child, (Element)children.item(i));
					}
			}
		}
			
	}
	
	private void handleInline(Linkable linkable, Element element) throws Exception {
		Linkable child = LinkableFactory.newLinkable(element.getAttribute("name"));
		// This check runs after the child is created but before anything is appended, so a
		// recursive inline declaration leaves the parent unchanged.
		if (context.isRecursive(linkable, element)) {
				return;
		}
		child.setDocumentation(getAnnotation(element));
		child.setNodeType("elementNode");
		child.setMaxOccurs(getMaxOccurs(element));
		child.setMinOccurs(getMinOccurs(element));
		child.setStructure(context.getStructureForElement(linkable,element));
		linkable.appendChild(child);
		NodeList children = element.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			if (children.item(i) instanceof Element) {
				context.handleNode(child, (Element)children.item(i));
			}
		}
	}
	
	private void handleSimpleType(Linkable linkable, Element elem) {
		String name = elem.getAttribute("name");
		Linkable child = LinkableFactory.newLinkable(name);
		child.setDocumentation(getAnnotation(elem));
		child.setNodeType("elementNode");
		child.setMaxOccurs(getMaxOccurs(elem));
		child.setMinOccurs(getMinOccurs(elem));				
		child.setStructure(context.getStructureForElement(linkable,elem));
		linkable.appendChild(child);
	}
	
	/**
	 * Returns the element's own maxOccurs, or 1 when the attribute is absent; values such as
	 * unbounded pass through as strings.
	 */
	private String getMaxOccurs(Element e) {
		String maxOccurs = "1";
		if (context.referenceOwner != null)
			maxOccurs = context.referenceOwner.getAttribute("maxOccurs");
		maxOccurs = e.getAttribute("maxOccurs");
		if (maxOccurs.equals(""))
			return "1";
		else
			return maxOccurs;
	}
	
	private String getMinOccurs(Element e) {
		String minOccurs = "1";
		if (context.referenceOwner != null)
			minOccurs = context.referenceOwner.getAttribute("minOccurs");
		minOccurs = e.getAttribute("minOccurs");
		if (minOccurs.equals(""))
			return "1";
		else
			return minOccurs;
	}
	
	/**
	 * Looks only at direct annotation children and their direct documentation children, taking the
	 * first match. The text is used only when that documentation's first child is a text or CDATA
	 * node; otherwise the default message is returned.
	 */
	private String getAnnotation(Element element) {
		Element descNode = null;
		NodeList kids = element.getChildNodes();
		for (int i=0; i<kids.getLength() && descNode == null; i++) {
			if (kids.item(i) instanceof Element && kids.item(i).getNodeName().equals(context.getNSPrefix()+":annotation")) {
				NodeList docs = kids.item(i).getChildNodes();
				for (int j=0; j<docs.getLength() && descNode == null; j++) {
					if (docs.item(j) instanceof Element && docs.item(j).getNodeName().equals(context.getNSPrefix()+":documentation"))
						descNode = (Element)docs.item(j);
				}
			}
		}
		String desc = "No description available";
		if (descNode != null) {
			Node textNode = descNode.getFirstChild();
			if (textNode != null && textNode instanceof CharacterData) desc = textNode.getNodeValue();
		}
		return desc;
	}
	
	public void handleNode(SchemaNode node, Element element) throws Exception {
	
	}
	
	public void setContext(SchemaContext ctx) {
		this.context = ctx;
	}
}
