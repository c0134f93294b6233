/*
 * Compiles a complex-type node into XSL, emitting separate xsl:template rules instead of inline
 * loops. A linked or function-fed node becomes a value mapping. A node without source contexts is
 * emitted in place. Otherwise the deepest source context gets a template matching a path from the
 * root, and so does any context that is not an ancestor of another. An apply element is added to
 * the enclosing template element.
 */
package com.aldetec.xbotts.Mapping.compiler;

import com.aldetec.xbotts.Mapping.XML.Tags;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;

public class ComplexTypeStrategy_1_1 extends DefaultCompilerStrategy implements Tags
{

	public void handle(CompilerContext context, Element xsl, Linkable target) throws Exception
	{
		super.handle(context, xsl, target);

		// Templates are appended to the document's stylesheet element, not under xsl.
		Element stylesheet = (Element) map.getElementsByTagName("xsl:stylesheet").item(0);
		ArrayList extensionSources = target.getFunctionCallSources();
		Linkable[] sources = target.getHardLinkSources();
		if ((sources != null && sources.length > 0) || extensionSources.size() > 0) 
		{

			Element valueOf = map.createElement("xsl:value-of");						
			if(extensionSources.size() > 0)
			{
				Element elem = null;
				Iterator iter = extensionSources.iterator();
				while(iter.hasNext())
				{
					ExtensionFunction f = (ExtensionFunction) iter.next();
					elem = createExtensionFunctionCall(context, f, xsl, valueOf, target);
				}
				addSourceMappings(sources, elem, target, context);
			}
			else
			{
				addSourceMappings(sources, xsl, target, context);
			}
			return;
		}
				
		Record record = (Record) target;
		Element targetElement = createTargetElement(target);
		List sourceContexts = target.getSourceContexts();
		targetElement = createTargetElement(target);
		
		if (sourceContexts.size() != 0)
		{	
			
			// When inside a template element, an element from createApplyElement is appended to it
			// before the templates below are created.
			if(context.getTemplateContext() != null)
			{
				context.getTemplateContext().appendChild(createApplyElement());			
			}
			
			Iterator iter = sourceContexts.iterator();
			
			// count, for each source context, how many source contexts lie on its path to the root
			Map hitMap = new HashMap();
			List leftovers = new ArrayList(sourceContexts.size());
			leftovers.addAll(sourceContexts);
			// Each context's hit count is the number of contexts that are its ancestors, and any
			// context that is an ancestor of another is dropped from leftovers. Example: contexts
			// A, A/B and A/B/C give C 2 hits, B 1 and A 0, and leave only C in leftovers.
			while(iter.hasNext())
			{
				Linkable next = (Linkable) iter.next();
				hitMap.put(next, new Integer(0));
				
				Linkable parent = null; 
				LinkedList pathToRoot = getPathToRoot(next);				
				
	 			Iterator contexts = sourceContexts.iterator();
	 			while(contexts.hasNext())
	 			{
					Linkable ctx = (Linkable) contexts.next();	 				
					if(pathToRoot.contains(ctx))
					{
						if(leftovers.remove(ctx)) ;
						Integer i = (Integer) hitMap.get(next);
						hitMap.put(next, new Integer(i.intValue() + 1));
					}											
					
				} 				
			}
			
			Iterator entries = hitMap.entrySet().iterator();
			int biggest = 0;
			Linkable deepestNode = null;
			while(entries.hasNext())
			{
				Map.Entry next = (Map.Entry) entries.next();
				int hits = ((Integer) next.getValue()).intValue();
				// Strict comparison keeps the first highest count in HashMap order; if every count
				// is 0, deepestNode stays null and only leftovers get templates.
				if(hits > biggest)
				{
					biggest = hits;
					deepestNode = (Linkable) next.getKey();
				}
			}
			
			if(deepestNode != null)
			{
				
				// Removing it prevents a second template for the same context; in the example,
				// leftovers are then empty, so exactly one template is made.
				leftovers.remove(deepestNode);

				// The match path runs from the topmost ancestor, which is first in getPathToRoot's
				// list, down to the context.
				String bridge = makeContextBridge(context, (Linkable) getPathToRoot(deepestNode).get(0), deepestNode);
				addTemplate(context, bridge, deepestNode, target, stylesheet);
			}
			
			Iterator remaining = leftovers.iterator();
			while(remaining.hasNext())
			{
				Linkable sourceContext = (Linkable) remaining.next();
				String bridge = makeContextBridge(context, (Linkable) getPathToRoot(sourceContext).get(0), sourceContext);
				addTemplate(context, bridge, sourceContext, target, stylesheet);
			}			
		} 
		else
		{
			// Registering the element as the template context lets descendant nodes with source
			// contexts append their apply elements into it.
			xsl.appendChild(targetElement);
			context.pushTemplateCall(targetElement);
			processChildren(context, targetElement, target);
			context.popTemplateCall();
		}		
	}
	
	/**
	 * Returns the ancestors of l ordered root first, excluding l itself; a node without an owner
	 * gives an empty list.
	 */
	public LinkedList getPathToRoot(Linkable l)
	{
		LinkedList pathToRoot = new LinkedList();
		Linkable parent = l;
		while((parent = parent.getOwner()) != null)
		{
			pathToRoot.addFirst(parent);
		}
		return pathToRoot;
	}
	
	private void addTemplate(CompilerContext context, String match, Linkable sourceContext, Linkable target, Element stylesheet) throws Exception
	{
		Element template = map.createElement("xsl:template");
		template.setAttribute("match", match);
		Element targetElement = createTargetElement(target);
		template.appendChild(targetElement);
		stylesheet.appendChild(template);
		// The pushes let child processing bridge from this source context and place apply elements
		// in this template; the pops come in reverse order.
		context.getContextStack().push(sourceContext);
		context.pushTemplateCall(targetElement);
		processChildren(context, targetElement, target);
		context.popTemplateCall();
		context.getContextStack().pop();   
	}
	
	private boolean isRequired(Linkable target)
	{
		if(target.isLinked()) return true;
		if(target.getDefault() != null) return true;
		
		Vector children = target.getChildren();
		Iterator iter = children.iterator();
		while(iter.hasNext())
		{
			if(isRequired((Linkable) iter.next())) return true;
		} 
		return false;
	}
	
}
