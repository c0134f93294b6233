/*
 * Compiles a complex-type node into XSL. A node fed by hard links or extension functions becomes a
 * value mapping and processing stops there. Otherwise a target element is emitted either directly
 * or inside one xsl:for-each per source context. While children are processed, the source context
 * is pushed on the context stack.
 */
package com.aldetec.xbotts.Mapping.compiler;

import com.aldetec.xbotts.Mapping.XML.Tags;
import com.aldetec.xbotts.Mapping.macro.ExtensionFunction;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

public class ComplexTypeStrategy_1 extends DefaultCompilerStrategy implements Tags
{

	public void handle(CompilerContext context, Element xsl, Linkable target) throws Exception
	{
		super.handle(context, xsl, target);

		ArrayList extensionSources = target.getFunctionCallSources();
		Linkable[] sources = target.getHardLinkSources();
		// Any incoming hard link or extension function makes this a value mapping, so no target
		// element is built.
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
					// elem keeps only the element built for the last function, and the source
					// mappings are attached under it.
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
		// No source contexts: emit the element directly
		if (sourceContexts.size() == 0)
		{
			
			// An optional element (minOccurs "0") is emitted only when isRequired finds a link or
			// a default in it or below it.
			if(target.getMinOccurs().equals("0"))
			{	
				if(isRequired(target))
				{	
					xsl.appendChild(targetElement);
					processChildren(context, targetElement, target);
				}
			}
			else
			{
				xsl.appendChild(targetElement);
				processChildren(context, targetElement, target);
			}
		} 
		else
		{
			
			Iterator contextIterator = sourceContexts.iterator();
			while(contextIterator.hasNext())
			{
				targetElement = createTargetElement(target);
				Linkable sourceContext = (Linkable) contextIterator.next();
				
				// With several source contexts, a context that is not contained in the current
				// context gets no for-each.
				if(sourceContexts.size() > 1)
				{
					//TODO: should this be an indefinate number? Should we have to sort by document order?
					if(!currentContextContains(sourceContext, context))
					{	
						continue;
					}
				}
					
				Element forEach = map.createElement("xsl:for-each");
				// The select path bridges from the innermost pushed context, which is null at top
				// level, to this source context.
				String bridge = makeContextBridge(context, context.getContextNode(), sourceContext);
				forEach.setAttribute("select", bridge);
				
				forEach.appendChild(targetElement);
				xsl.appendChild(forEach);
				
				Vector children = target.getChildren();
				Enumeration enumeration = children.elements();
				boolean hasElements = false;
				// Attribute children do not count, so a node whose children are all attributes
				// still gets its text copied below.
				while (enumeration.hasMoreElements())
				{
					Linkable next = (Linkable) enumeration.nextElement();
					if(next.getNodeType().equals("attributeNode")) continue;
					hasElements = true;
				}
				
				if(target.getChildren().size() == 0 || hasElements == false)
				{
					Element condition = map.createElement("xsl:if");
					condition.setAttribute("test", "child::text( )");
					Element valueOf = map.createElement("xsl:value-of");
					valueOf.setAttribute("select", "text( )");
					condition.appendChild(valueOf);
										
					targetElement.appendChild(condition);
				}
				// Pushing before processChildren lets nested strategies bridge relative to this
				// source context; the pop restores the outer one.
				context.getContextStack().push(sourceContext);
				processChildren(context, targetElement, target);
				context.getContextStack().pop();
				
			}
		}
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
