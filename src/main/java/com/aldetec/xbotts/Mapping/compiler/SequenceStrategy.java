package com.aldetec.xbotts.Mapping.compiler;

import org.w3c.dom.Element;

/**
 * A sequence stands for no element of its own: its children are compiled in its place.
 */
public class SequenceStrategy extends DefaultCompilerStrategy
{
	public void handle(CompilerContext context, Element xsl, Linkable node) throws Exception
	{
		super.handle(context, xsl, node);
		processChildren(context, xsl, node);
	}
}
