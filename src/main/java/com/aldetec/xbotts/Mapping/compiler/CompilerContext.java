/*
 * Holds the shared state for compiling a mapping into XSL. handle picks a strategy by the node's
 * structure name and passes the context along, so strategies share the template map, a stack of
 * source context nodes and a stack of enclosing template elements. Strategies push and pop both
 * stacks in matching pairs around child processing.
 */
package com.aldetec.xbotts.Mapping.compiler;

import java.util.HashMap;
import java.util.Stack;

import org.w3c.dom.Element;

public class CompilerContext
{
	/**
	 * Keyed by the structure name each node reports; the static block below fills it once.
	 */
	static HashMap strategies;
	static CompilerStrategy nullStrategy = new NullStrategy();
	
	HashMap templates = new HashMap();
	Record previousAxis;
	Stack contexts = new Stack();

	Element root, template, stylesheet;

	public Element getStylesheet() { return root; }
	
	public void handle(Element xsl, Linkable node) throws Exception
	{
		// The first call finds the document's xsl:stylesheet element, and later calls reuse it.
		if(root == null)
		{
			root = (Element) xsl.getOwnerDocument().getElementsByTagName("xsl:stylesheet").item(0);
		}
		CompilerStrategy strategy = getStrategy(node);
		strategy.handle(this, xsl, node);
	}

	public CompilerStrategy getStrategy(Linkable node)
	{
		if(node.getStructure() == null)
		{
			System.out.println("Structure was null: " + node.getName());
			return nullStrategy;
		}
		
		return (CompilerStrategy) strategies.get(node.getStructure()); 
	}
	
	public Element getTemplateContext()
	{
		if(!templateCallStack.isEmpty()) return (Element) templateCallStack.peek();
		return null;
	}
	public void pushTemplateCall(Element e)
	{
		templateCallStack.push(e);
	}
	public void popTemplateCall()
	{
		templateCallStack.pop();
	}
	Stack templateCallStack = new Stack();
	
	public Linkable getContextNode()
	{
		if(!contexts.isEmpty()) return (Linkable) contexts.peek();
		return null;
	}
	
	public Stack getContextStack() { return contexts; }

	static
	{
		strategies = new HashMap();
		strategies.put("root", new RootStrategy());
		strategies.put("complexType", new ComplexTypeStrategy_1_1());
		strategies.put("simpleType", new SimpleTypeStrategy());
		strategies.put("sequence", new SequenceStrategy());
		strategies.put("template", new TemplateStrategy());
	}
	
	int nToOneIndex = 0;
	int getNToOneIndex() { return nToOneIndex; }
	void setNToOneIndex(int i) { nToOneIndex = i;}

}
